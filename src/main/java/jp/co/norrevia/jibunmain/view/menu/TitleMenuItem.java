/*
 * Host-less TITLE entry with an empty subtitle; opening it does nothing.
 */
package jp.co.norrevia.jibunmain.view.menu;

public class TitleMenuItem extends BaseMenuItem{
    public TitleMenuItem(String title) {
        super(null, TITLE, null, title, -1);
    }

}
