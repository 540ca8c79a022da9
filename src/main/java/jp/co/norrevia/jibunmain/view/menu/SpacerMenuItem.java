/*
 * Blank host-less entry of type SPACER, with position -1.
 */
package jp.co.norrevia.jibunmain.view.menu;

public class SpacerMenuItem extends BaseMenuItem {
    public SpacerMenuItem() {
        super(null, SPACER, null, "", -1);
    }
}
