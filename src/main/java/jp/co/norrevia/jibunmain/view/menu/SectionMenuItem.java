/*
 * Host-less heading entry with a title and subtitle; opening it touches no history.
 */
package jp.co.norrevia.jibunmain.view.menu;

public class SectionMenuItem extends BaseMenuItem {

    public SectionMenuItem(String title, String subtitle) {
        super(SECTION, title, subtitle);
    }

}
