/*
 * Holds the data shared by all menu entries: type code, key, title, subtitle, icon, position and
 * the host the entry belongs to. The default open only moves the key up in the host's MenuHistory;
 * subclasses call it first and then do their own action. Fields are package-private, so subclasses
 * and RunnableMenuItem.Builder assign them directly.
 */
package jp.co.norrevia.jibunmain.view.menu;

public abstract class BaseMenuItem {
    int type;

    /*
     * key
     *   履歴の順番を更新するとき（#open()）に使う
     * title
     *   タイトル
     */
    MenuHost host;
    int position;
    String key;
    /**
     * Type codes returned by getType; ACTIVITY is also reported by RunnableMenuItem.
     */
    public static final int ACTIVITY = 2;
    public static final int WEBVIEW = 3;
    public static final int SECTION = 4;
    public static final int TITLE = 0;
    public static final int SPACER = 99;
    String title;
    int iconResId;
    String subtitle;

    /**
     * For host-less items: the key is null and the position is -1, so open never touches history.
     */
    protected BaseMenuItem(int type, String title, String subtitle) {
        this(null, type, null, title, subtitle, -1);
    }

    /**
     * The subtitle defaults to an empty string, not null.
     */
    protected BaseMenuItem(MenuHost host, int type, String key, String title, int position) {
        this(host, type, key, title, "", position);
    }

    protected BaseMenuItem(MenuHost host, int type, String key, String title, String subtitle, int position) {
        this.host = host;
        this.type = type;
        this.key = key;
        this.title = title;
        this.position = position;
        this.subtitle = subtitle;
    }

    public void open() {
        // Section, title and spacer items pass a null host and key, so for them this is a no-op.
        if (host != null && key != null) {
            host.getMenuHistory().promote(key);
        }
    }

    public int getPosition() {
        return position;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }
    /**
     * Equality is by key alone: items with the same key are equal whatever their type or title,
     * and an item with a null key equals nothing, not even itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BaseMenuItem)) {
            return false;
        }
        BaseMenuItem menuItem = (BaseMenuItem) obj;
        if (key == null || !key.equals(menuItem.getKey())) {
            return false;
        } else {
            return true;
        }
    }

    public int getType() {
        return type;
    }

    public int getIconResId() {
        return iconResId;
    }
}
