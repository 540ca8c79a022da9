/*
 * Data for one narrowing row: its kind, the label shown on the checkbox and the id reported as the
 * selection.
 */
package jp.co.norrevia.jibunmain.view.recycler;

/**
 * 簡易絞込み用RecyclerViewアイテムデータクラス
 */
public class NarrowingItem {
    public static enum NarrowingKind {
        CheckBox,
    }
    public NarrowingKind type;
    public String text;
    public int id;

    public NarrowingItem(NarrowingKind kind, String text, int id) {
        this.type = kind;
        this.text = text;
        this.id = id;
    }
}
