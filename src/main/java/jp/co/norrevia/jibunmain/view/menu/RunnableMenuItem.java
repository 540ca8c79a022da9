/*
 * Menu entry that runs a caller-supplied Runnable when opened, and is created only through its
 * Builder. open promotes the key in history like the other items, then posts the action to a
 * Handler, so it runs later on the calling thread's looper rather than immediately.
 */
package jp.co.norrevia.jibunmain.view.menu;

import android.os.Handler;

public class RunnableMenuItem extends BaseMenuItem {
    private Runnable action;
    private RunnableMenuItem(
            MenuHost host,
            String key,
            String title,
            Runnable action
    ) {
        // Reports type ACTIVITY; build overwrites the -1 position and the empty subtitle passed
        // here.
        super(host, ACTIVITY, key, title, "", -1);
        this.action = action;
    }
    @Override
    public void open() {
        super.open();
        Runnable action = this.action;
        // The no-argument Handler binds to the current thread's Looper, so open must be called on
        // a thread that has one, such as the main thread, or it throws.
        new Handler().post(action);
    }

    public static class Builder {
        private final MenuHost host;
        private final String key;
        private final String title;
        private final Runnable action;
        private String subtitle = "";
        /**
         * Stays 0 unless setPosition is called, unlike the -1 that other host-less items use.
         */
        private int position;
        private int iconResId;
        private Builder(MenuHost host, String key, String title, Runnable action) {
            this.host = host;
            this.key = key;
            this.title = title;
            this.action = action;
        }

        public static Builder create(MenuHost host, String key, String title, Runnable action) {
            return new Builder(host, key, title, action);
        }

        public Builder setIconResId(int iconResId) {
            this.iconResId = iconResId;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        /**
         * Each call makes a new item that shares the same action instance.
         */
        public RunnableMenuItem build() {
            Runnable action = this.action;
            RunnableMenuItem menuItem = new RunnableMenuItem(host, key, title, action);
            menuItem.subtitle = subtitle;
            menuItem.position = position;
            menuItem.iconResId = iconResId;
            return menuItem;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }
    }
}
