/*
 * Turns a menu key string into a ready-built menu item for the host's screen. createMenuItem
 * switches on the key. Each known key either constructs an ActivityMenuItem or WebViewMenuItem
 * directly, or assembles a RunnableMenuItem through its builder from a click action, a label from
 * string resources, and an optional subtitle, position drawable and icon. Many click actions look
 * up a URL or page code in the lifecycle manager's configuration, then ask
 * AppState.getHelper().opensOutside whether to hand it to an outside app or to Br0100.launch. The
 * private openUrl and openLinkOrWebView helpers make that same choice with an ACTION_VIEW intent.
 * Any key without a case yields null.
 */
package jp.co.norrevia.jibunmain.view.menu;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.co.norrevia.jibunmain.Ac0100;
import jp.co.norrevia.jibunmain.As0100;
import jp.co.norrevia.jibunmain.Br0100;
import jp.co.norrevia.jibunmain.Ec0100;
import jp.co.norrevia.jibunmain.Er0200;
import jp.co.norrevia.jibunmain.Ib0200;
import jp.co.norrevia.jibunmain.Mm0100;
import jp.co.norrevia.jibunmain.Pn0300;
import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.Sa0100;
import jp.co.norrevia.jibunmain.Se0100;
import jp.co.norrevia.jibunmain.Se0200;
import jp.co.norrevia.jibunmain.Sf0100;
import jp.co.norrevia.jibunmain.Sf0200;
import jp.co.norrevia.jibunmain.Ta0000;
import jp.co.norrevia.jibunmain.TimelineRootActivity;
import jp.co.norrevia.jibunmain.Tr0100;
import jp.co.norrevia.jibunmain.Tr0300;
import jp.co.norrevia.jibunmain.Tr0400;
import jp.co.norrevia.jibunmain.Tr0500;
import jp.co.norrevia.jibunmain.Tr0700;
import jp.co.norrevia.jibunmain.Tr0800;
import jp.co.norrevia.jibunmain.Tr0900;
import jp.co.norrevia.jibunmain.Tr1000;
import jp.co.norrevia.jibunmain.Tr1100;
import jp.co.norrevia.jibunmain.Tr1200;
import jp.co.norrevia.jibunmain.Tr1300;
import jp.co.norrevia.jibunmain.Tr1400;
import jp.co.norrevia.jibunmain.Tr1500;
import jp.co.norrevia.jibunmain.Tr1600;
import jp.co.norrevia.jibunmain.Tr1700;
import jp.co.norrevia.jibunmain.Tr1800;
import jp.co.norrevia.jibunmain.Tr1900;
import jp.co.norrevia.jibunmain.Tr2000;
import jp.co.norrevia.jibunmain.analytics.TransitionIconHelper;
import jp.co.norrevia.jibunmain.fragments.Me0200;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.ErrorToast;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * メニューアイテム一覧
 */
public class MenuItems {

    /**
     * メニューアイテムを生成する
     */
    public static BaseMenuItem createMenuItem(final MenuHost mh, final String key) {
        // The activity and application context are fetched once, before the switch, and captured
        // by the click actions below. Most actions therefore work on the activity the host
        // returned when the item was built. The page-code cases differ: their outside-app branch
        // calls mh.getActivity() again at click time.
        final TimelineRootActivity activity = mh.getActivity();
        // Labels and subtitles are all read through this application context. It is also the
        // Context given to new Intent in the two transfer cases, while the actual start of those
        // intents goes through the activity.
        final Context ctx = activity.getApplicationContext();

        // A switch on a String throws NullPointerException when key is null. A key that matches no
        // case skips the whole switch and reaches the final return null.
        switch (key) {
            // Builder usage: create takes host, key, label and action, setPosition and
            // setIconResId add the two drawables, and build produces the item. This action only
            // starts Ta0000 from the captured activity, passing the simple class name of
            // TimelineRootActivity and the number 500.
            case "TA0100":
                return RunnableMenuItem.Builder.create(mh, key, ctx.getString(R.string.MENU_TA0100), new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.logEnter();
                        Ta0000.start(activity, TimelineRootActivity.class.getSimpleName(), 500);
                    }
                }).setPosition(R.drawable.mp_icon_ta0100).setIconResId(R.drawable.cmn_transition_icon)
                        .build();

            // This ActivityMenuItem constructor shape takes a subtitle string between the label
            // and the position drawable, plus a trailing number after the target class.
            case "MM0100":
                return new ActivityMenuItem(
                        mh, key, ctx.getString(R.string.MENU_MM0100),
                        ctx.getString(R.string.ME0200_COMMENT_MM0100),
                        R.drawable.mp_icon_mm0100, Mm0100.class,
                        1100);

            // Shorter constructor shape without a subtitle: label, position drawable, target class
            // and trailing number 300.
            case "SF0100":
                return new ActivityMenuItem(
                        mh, key, ctx.getString(R.string.MENU_SF0100), R.drawable.mp_icon_sf0100,
                        Sf0100.class, 300);

            // No trailing number is passed, so the constructor overload without it is chosen,
            // unlike the neighbouring SF0100 case that passes 300.
            case "SF0200":
                return new ActivityMenuItem(
                        mh, key, ctx.getString(R.string.MENU_SF0200), R.drawable.mp_icon_sf0200,
                        Sf0200.class);

            // Passes -1 where the other cases pass a drawable resource id for the position. How
            // that value is treated is decided inside ActivityMenuItem, not here.
            case "AC0100":
                return new ActivityMenuItem(
                        mh, key, ctx.getString(R.string.MENU_AC0100), -1,
                        Ac0100.class, 20);

            // Same no-subtitle shape as SF0100, with trailing number 1000. The next case uses the
            // adjacent value 1001.
            case "SE0100":
                return new ActivityMenuItem(
                        mh, key, ctx.getString(R.string.MENU_SE0100), R.drawable.mp_icon_se0100,
                        Se0100.class, 1000);

            case "SE0200":
                return new ActivityMenuItem(
                        mh, key, ctx.getString(R.string.MENU_SE0200), R.drawable.mp_icon_se0200,
                        Se0200.class, 1001);

            // Same no-subtitle shape, with trailing number 403 and the PN0300 position drawable.
            case "PN0300":
                return new ActivityMenuItem(
                        mh, key, ctx.getString(R.string.MENU_PN0300), R.drawable.mp_icon_pn0300,
                        Pn0300.class, 403);

            // The braces only scope the case. The action calls Ib0200.startForTxn with a null
            // second argument and 10001. The icon is cmn_ib_transition_icon rather than the common
            // transition icon used by most builder cases.
            case "IBMENU": {
                return RunnableMenuItem.Builder.create(mh, key, ctx.getString(R.string.MENU_IB_TOP), new Runnable() {
                    @Override
                    public void run() {
                        Ib0200.startForTxn(activity, null, 10001);
                    }
                }).setPosition(R.drawable.mp_icon_ibmenu).setIconResId(R.drawable.cmn_ib_transition_icon)
                        .build();
            }

            // The key is written as the literal "LICENSE", which equals the case label, so it
            // matches passing key. The config entry for the URL is looked up inside run(), so the
            // lookup is repeated on every click rather than done once at build time.
            case "LICENSE":
                return RunnableMenuItem.Builder.create(mh, "LICENSE", ctx.getString(R.string.MENU_LICENSE), new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.logEnter();
                        // The returned string is passed to Br0100.launch exactly as the lifecycle
                        // manager gives it. The license title resource, true and 10001 complete
                        // the call.
                        String url = AppState.getLifecycleManager().getConfigValue(134);
                        Br0100.launch(activity, ctx.getString(R.string.WEBVIEW_TITLE_LICENSE), url, true, 10001);
                    }
                }).setIconResId(R.drawable.cmn_transition_icon).build();

            // Same click-time lookup pattern as LICENSE, with config entry 18 and the agreement
            // title. There is no setPosition call, so only the icon drawable is set on this item.
            case "CONTRACT":
                return RunnableMenuItem.Builder.create(mh, "CONTRACT", ctx.getString(R.string.MENU_CONTRACT), new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.logEnter();
                        String url = AppState.getLifecycleManager().getConfigValue(18);
                        Br0100.launch(activity, ctx.getString(R.string.WEBVIEW_TITLE_AGREE), url, true, 10001);
                    }
                }).setIconResId(R.drawable.cmn_transition_icon).build();

            case "SUPPORT": {
                // Unlike LICENSE and CONTRACT, this URL is read once while the item is built and
                // captured as a final local. Every later click reuses that same string.
                final String url = AppState.getLifecycleManager().getConfigValue(117);
                return RunnableMenuItem.Builder.create(mh, key, ctx.getString(R.string.MENU_SUPPORT), new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.logEnter();
                        Br0100.launch(activity, ctx.getString(R.string.WEBVIEW_TITLE_SUPPORT), url, true, 10001);
                    }
                }).setPosition(R.drawable.mp_icon_support).setIconResId(R.drawable.cmn_transition_icon)
                        .build();
            }

            // The action only logs entry and asks the captured activity to show its exit dialog.
            // Nothing else happens in this item.
            case "LO0300":
                return RunnableMenuItem.Builder.create(
                        mh, "LO0300", ctx.getString(R.string.MENU_LO0300), new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.logEnter();
                        activity.showExitDialog();
                    }
                }).setPosition(R.drawable.mp_icon_logout).setIconResId(R.drawable.cmn_transition_icon)
                        .build();

            // Label and subtitle come from the ME0200_ resource group rather than the MENU_ group
            // used by the earlier cases. The trailing number is 1410.
            case "SA0100":
                return new ActivityMenuItem(
                        mh,
                        "SA0100",
                        ctx.getString(R.string.ME0200_TEXT_SA0100),
                        ctx.getString(R.string.ME0200_COMMENT_SA0100), R.drawable.mp_icon_sa0100,
                        Sa0100.class,
                        1410);
            // Opens no activity directly. On click, a new Me0200.MenuDialogFragment is created,
            // configured and shown instead.
            case "FX":
                return RunnableMenuItem.Builder.create(mh, "FX", ctx.getString(R.string.ME0200_TEXT_FX), new Runnable() {
                    @Override
                    public void run() {
                        final Me0200.MenuDialogFragment dialog = new Me0200.MenuDialogFragment();
                        // The dialog type (600 here) and the host are set before show, so both
                        // values are already on the fragment when it is handed to the fragment
                        // manager.
                        dialog.setDialogType(600);
                        dialog.setMenuContext(mh);
                        // Uses the activity's platform getFragmentManager() with an empty tag
                        // string.
                        dialog.show(activity.getFragmentManager(), "");
                    }
                })
                        .setSubtitle(ctx.getString(R.string.ME0200_COMMENT_FX))
                        .setPosition(R.drawable.mp_icon_fxbrowser).setIconResId(R.drawable.cmn_webview_transition_icon)
                        .build();

            // 外貨預金
            case "AI_FOREIGN_CURRENCY":
                // The title passed to Br0100.launch is the same resource as the menu label. Config
                // entry 180 is read inside run(), so each click looks it up again.
                return RunnableMenuItem.Builder.create(mh, "AI_FOREIGN_CURRENCY",
                        ctx.getString(R.string.ME0200_TEXT_FOREIGN_CURRENCY), new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.logEnter();
                        final String url = AppState.getLifecycleManager().getConfigValue(180);
                        Br0100.launch(activity, ctx.getString(R.string.ME0200_TEXT_FOREIGN_CURRENCY), url, true, 10001);
                    }
                })
                .setSubtitle(ctx.getString(R.string.ME0200_COMMENT_AI_FOREIGN_CURRENCY))
                .setPosition(R.drawable.mp_icon_ai_foreign_currency).setIconResId(R.drawable.cmn_transition_icon).build();

            // auPAY
            case "AU_PAY": {
                // First of several page-code cases sharing one pattern. The config value (entry
                // 232 here) is read once at build time and used twice:
                // TransitionIconHelper.getTransitionIcon picks the icon from it, and the click
                // action opens it. No logEnter call is made in these lambdas.
                final String pageCode = AppState.getLifecycleManager().getConfigValue(232);
                return RunnableMenuItem.Builder.create(mh, "AU_PAY", ctx.getString(R.string.ME0200_TEXT_AU_PAY),
                        () -> {
                            // opensOutside is asked on each click, not once at build time, with
                            // the same captured pageCode every time.
                            if (AppState.getHelper().opensOutside(pageCode)) {
                                // This branch fetches the activity from the host again rather than
                                // using the captured activity variable. The other branch passes
                                // the label as the in-app title.
                                mh.getActivity().openUrlInAnyApp(pageCode);
                            } else {
                                Br0100.launch(activity, ctx.getString(R.string.ME0200_TEXT_AU_PAY), pageCode, true, 10001);
                            }
                        })
                        .setSubtitle(ctx.getString(R.string.ME0200_COMMENT_AU_PAY))
                        .setPosition(R.drawable.mp_icon_au_pay).setIconResId(TransitionIconHelper.getTransitionIcon(pageCode)).build();
            }

            // au PONTA
            case "PONTA":
                // WebViewMenuItem takes label, subtitle, position drawable and the URL directly.
                // Config entry 237 is read once, here, when the item is built, and no click action
                // is written in this class.
                return new WebViewMenuItem(mh, "PONTA", ctx.getString(R.string.ME0200_TEXT_PONTA), ctx.getString(R.string.ME0200_COMMENT_PONTA), R.drawable.mp_icon_ponta, AppState.getLifecycleManager().getConfigValue(237));

            case "JIBUN_SETTLEMENT": {
                // Same page-code pattern as the earlier case, with config entry 233. Both the icon
                // choice and the outside-or-in-app branch depend on this one captured value.
                final String pageCode = AppState.getLifecycleManager().getConfigValue(233);
                return RunnableMenuItem.Builder.create(mh, "JIBUN_SETTLEMENT",
                        ctx.getString(R.string.ME0200_TEXT_JIBUN_SETTLEMENT),
                        () -> {
                            if (AppState.getHelper().opensOutside(pageCode)) {
                                mh.getActivity().openUrlInAnyApp(pageCode);
                            } else {
                                Br0100.launch(activity, ctx.getString(R.string.ME0200_TEXT_JIBUN_SETTLEMENT), pageCode, true, 10001);
                            }
                        })
                        .setSubtitle(ctx.getString(R.string.ME0200_COMMENT_JIBUN_SETTLEMENT))
                        .setPosition(R.drawable.mp_icon_jibun_settlement)
                        .setIconResId(TransitionIconHelper.getTransitionIcon(pageCode)).build();
            }

            case "EM_CHARGE": {
                // Same page-code pattern, with config entry 234 and the EM_CHARGE label reused as
                // the in-app title.
                final String pageCode = AppState.getLifecycleManager().getConfigValue(234);
                return RunnableMenuItem.Builder.create(mh, "EM_CHARGE", ctx.getString(R.string.ME0200_TEXT_EM_CHARGE),
                        () -> {
                            if (AppState.getHelper().opensOutside(pageCode)) {
                                mh.getActivity().openUrlInAnyApp(pageCode);
                            } else {
                                Br0100.launch(activity, ctx.getString(R.string.ME0200_TEXT_EM_CHARGE), pageCode, true, 10001);
                            }
                        })
                        .setSubtitle(ctx.getString(R.string.ME0200_COMMENT_EM_CHARGE))
                        .setPosition(R.drawable.mp_icon_em_charge)
                        .setIconResId(TransitionIconHelper.getTransitionIcon(pageCode)).build();
            }

            // Same dialog route as the earlier dialog case, but with type 601 and a logEnter call
            // before the fragment is built.
            case "SUICA_CHARGE":
                return RunnableMenuItem.Builder.create(mh, "SUICA_CHARGE", ctx.getString(R.string.ME0200_TEXT_SUICA_CHARGE), new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.logEnter();
                        final Me0200.MenuDialogFragment dialog = new Me0200.MenuDialogFragment();
                        dialog.setDialogType(601);
                        dialog.setMenuContext(mh);
                        dialog.show(activity.getFragmentManager(), "");
                    }
                })
                        .setSubtitle(ctx.getString(R.string.ME0200_COMMENT_SUICA_CHARGE))
                        .setPosition(R.drawable.mp_icon_suica).setIconResId(R.drawable.cmn_webview_transition_icon)
                        .build();

            case "EDY_CHARGE":
                // This ActivityMenuItem overload takes both a position drawable and an explicit
                // icon drawable before the target class and trailing number 180. The other
                // constructor calls in this class pass no separate icon.
                return new ActivityMenuItem(mh, "EDY_CHARGE", ctx.getString(R.string.ME0200_TEXT_EDY_CHARGE), ctx.getString(R.string.ME0200_COMMENT_EDY_CHARGE), R.drawable.mp_icon_edy, R.drawable.cmn_transition_icon, Ec0100.class, 180);

            case "PAY_B": {
                // Same page-code pattern, with config entry 235.
                final String pageCode = AppState.getLifecycleManager().getConfigValue(235);
                return RunnableMenuItem.Builder.create(mh, "PAY_B", ctx.getString(R.string.ME0200_TEXT_PAY_B),
                        () -> {
                            if (AppState.getHelper().opensOutside(pageCode)) {
                                mh.getActivity().openUrlInAnyApp(pageCode);
                            } else {
                                Br0100.launch(activity, ctx.getString(R.string.ME0200_TEXT_PAY_B), pageCode, true, 10001);
                            }
                        })
                        .setSubtitle(ctx.getString(R.string.ME0200_COMMENT_PAY_B))
                        .setPosition(R.drawable.mp_icon_payb)
                        .setIconResId(TransitionIconHelper.getTransitionIcon(pageCode)).build();
            }

            case "CONTRIBUTION": {
                // Same page-code pattern, with config entry 238.
                final String pageCode = AppState.getLifecycleManager().getConfigValue(238);
                return RunnableMenuItem.Builder.create(mh, "CONTRIBUTION", ctx.getString(R.string.ME0200_TEXT_CONTRIBUTION),
                        () -> {
                            if (AppState.getHelper().opensOutside(pageCode)) {
                                mh.getActivity().openUrlInAnyApp(pageCode);
                            } else {
                                Br0100.launch(activity, ctx.getString(R.string.ME0200_TEXT_CONTRIBUTION), pageCode, true, 10001);
                            }
                        })
                        .setSubtitle(ctx.getString(R.string.ME0200_COMMENT_CONTRIBUTION))
                        .setPosition(R.drawable.mp_icon_contribution)
                        .setIconResId(TransitionIconHelper.getTransitionIcon(pageCode)).build();
            }

            case "INFORMATION": {
                // Same page-code pattern, with config entry 239.
                final String pageCode = AppState.getLifecycleManager().getConfigValue(239);
                return RunnableMenuItem.Builder.create(mh, "INFORMATION", ctx.getString(R.string.ME0200_TEXT_INFORMATION),
                        () -> {
                            if (AppState.getHelper().opensOutside(pageCode)) {
                                mh.getActivity().openUrlInAnyApp(pageCode);
                            } else {
                                Br0100.launch(activity, ctx.getString(R.string.ME0200_TEXT_INFORMATION), pageCode, true, 10001);
                            }
                        })
                        .setSubtitle(ctx.getString(R.string.ME0200_COMMENT_INFORMATION))
                        .setPosition(R.drawable.mp_icon_information)
                        .setIconResId(TransitionIconHelper.getTransitionIcon(pageCode)).build();
            }

            case "WEALTHNAVI": {
                // Same outside-or-in-app choice as the lambda cases, written as an anonymous
                // Runnable, with config entry 199 read at build time.
                final String pageCode = AppState.getLifecycleManager().getConfigValue(199);
                return RunnableMenuItem.Builder.create(mh, "WEALTHNAVI", ctx.getString(R.string.ME0200_TEXT_WEALTHNAVI),
                        new Runnable() {
                            @Override
                            public void run() {
                                if (AppState.getHelper().opensOutside(pageCode)) {
                                    mh.getActivity().openUrlInAnyApp(pageCode);
                                } else {
                                    Br0100.launch(activity, ctx.getString(R.string.ME0200_TEXT_WEALTHNAVI), pageCode, true, 10001);
                                }

                            }
                        })
                        .setSubtitle(ctx.getString(R.string.ME0200_COMMENT_WEALTHNAVI))
                        .setPosition(R.drawable.mp_icon_wealthnavi)
                        .setIconResId(TransitionIconHelper.getTransitionIcon(pageCode)).build();
            }

            // auトト
            case "AU_TOTO": {
                // Config entry 50 is read at build time. The click action launches Br0100 directly
                // without asking opensOutside, and the icon is the fixed common transition icon
                // rather than one derived from the value.
                final String pageCode = AppState.getLifecycleManager().getConfigValue(50);
                return RunnableMenuItem.Builder.create(mh, "AU_TOTO", ctx.getString(R.string.ME0200_TEXT_AU_TOTO), new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.logEnter();
                        Br0100.launch(activity, ctx.getString(R.string.ME0200_TEXT_AU_TOTO), pageCode, true, 10001);
                    }
                })
                        .setSubtitle(ctx.getString(R.string.ME0200_COMMENT_AU_TOTO))
                        .setPosition(R.drawable.mp_icon_autoto).setIconResId(R.drawable.cmn_transition_icon)
                        .build();
            }

            // カードローン
            case "CARD_LOAN":
                // WebViewMenuItem again, with config entry 113 read once at build time and passed
                // as the URL.
                return new WebViewMenuItem(mh, "CARD_LOAN", ctx.getString(R.string.ME0200_TEXT_CARD_LOAN), ctx.getString(R.string.ME0200_COMMENT_CARD_LOAN), R.drawable.mp_icon_cardloan, AppState.getLifecycleManager().getConfigValue(113));

            // Config entry 149 is read on each click and routed through openLinkOrWebView. That
            // helper opens outside URLs with openUrl's ACTION_VIEW intent rather than with the
            // activity's openUrlInAnyApp used by the page-code cases.
            case "JIBUN_PLUS":
                return RunnableMenuItem.Builder.create(mh, "JIBUN_PLUS", ctx.getString(R.string.ME0200_TEXT_JIBUN_PLUS), new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.logEnter();
                        final String url = AppState.getLifecycleManager().getConfigValue(149);
                        openLinkOrWebView(activity, url, ctx.getString(R.string.ME0200_TEXT_JIBUN_PLUS), true);
                    }
                }).setPosition(R.drawable.mp_icon_jibunplus)
                        .setSubtitle(ctx.getString(R.string.ME0200_COMMENT_JIBUN_PLUS))
                        .setPosition(R.drawable.mp_icon_jibunplus).setIconResId(R.drawable.cmn_transition_icon)
                        .build();

            case "JIBUN_PMI": {
                // Same page-code pattern, with config entry 236.
                final String pageCode = AppState.getLifecycleManager().getConfigValue(236);
                return RunnableMenuItem.Builder.create(mh, "JIBUN_PMI", ctx.getString(R.string.ME0200_TEXT_JIBUN_PMI),
                        () -> {
                            if (AppState.getHelper().opensOutside(pageCode)) {
                                mh.getActivity().openUrlInAnyApp(pageCode);
                            } else {
                                Br0100.launch(activity, ctx.getString(R.string.ME0200_TEXT_JIBUN_PMI), pageCode, true, 10001);
                            }
                        })
                        .setSubtitle(ctx.getString(R.string.ME0200_COMMENT_JIBUN_PMI))
                        .setPosition(R.drawable.mp_icon_jibun_pmi)
                        .setIconResId(TransitionIconHelper.getTransitionIcon(pageCode)).build();
            }

            // 住宅ローン
            case "HOUSING_LOAN": {
                // Anonymous-Runnable form of the page-code pattern, with config entry 114.
                final String pageCode = AppState.getLifecycleManager().getConfigValue(114);
                return RunnableMenuItem.Builder.create(mh, "HOUSING_LOAN", ctx.getString(R.string.ME0200_TEXT_HOUSING_LOAN),
                        new Runnable() {
                            @Override
                            public void run() {
                                if (AppState.getHelper().opensOutside(pageCode)) {
                                    mh.getActivity().openUrlInAnyApp(pageCode);
                                } else {
                                    Br0100.launch(activity, ctx.getString(R.string.ME0200_TEXT_HOUSING_LOAN), pageCode, true, 10001);
                                }

                            }
                        })
                        .setSubtitle(ctx.getString(R.string.ME0200_COMMENT_HOUSING_LOAN))
                        .setPosition(R.drawable.mp_icon_jutakuloan)
                        .setIconResId(TransitionIconHelper.getTransitionIcon(pageCode)).build();
            }

            // 口座振込（TPT）の起動
            case "ACCOUNT_TRANSFER": {
                // A final alias of ctx for use inside the anonymous class. The action builds an
                // explicit Intent for Ib0200, tags it with a KEY_DEF_TXN extra, and starts it
                // through the activity with the arguments 10001 and 2.
                final Context context = ctx;
                return RunnableMenuItem.Builder.create(mh, "ACCOUNT_TRANSFER",
                        context.getString(R.string.ME0200_TEXT_ACCOUNT_TRANSFER), new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.logEnter();
                        Intent intent = new Intent(context, Ib0200.class);
                        // The value of this extra is the only difference in behaviour from the
                        // next case, which passes MNT.
                        intent.putExtra("KEY_DEF_TXN", "TPT");
                        activity.startActivityForResultWithPageTran(intent, 10001, 2);
                    }
                })
                        .setSubtitle(context.getString(R.string.ME0200_COMMENT_ACCOUNT_TRANSFER))
                        .setPosition(R.drawable.mp_icon_kozafurikomi).setIconResId(R.drawable.cmn_ib_transition_icon)
                        .build();
            }

            //電話番号振込（MNT）の起動
            case "TEL_NO_TRANSFER": {
                // Mirrors the previous case with its own label, subtitle and position drawable.
                // The intent extra carries MNT instead of TPT.
                final Context context = ctx;
                return RunnableMenuItem.Builder.create(mh, "TEL_NO_TRANSFER",
                        context.getString(R.string.ME0200_TEXT_TEL_NO_TRANSFER), new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.logEnter();
                        Intent intent = new Intent(context, Ib0200.class);
                        intent.putExtra("KEY_DEF_TXN", "MNT");
                        activity.startActivityForResultWithPageTran(intent, 10001, 2);
                    }
                })
                        .setSubtitle(context.getString(R.string.ME0200_COMMENT_TEL_NO_TRANSFER))
                        .setPosition(R.drawable.mp_icon_mobilefurikomi).setIconResId(R.drawable.cmn_ib_transition_icon)
                        .build();
            }

            // WebViewMenuItem with config entry 141 read at build time.
            case "WALLET":
                return new WebViewMenuItem(mh, "WALLET", ctx.getString(R.string.ME0200_TEXT_WALLET), ctx.getString(R.string.ME0200_COMMENT_WALLET), R.drawable.mp_icon_wallet, AppState.getLifecycleManager().getConfigValue(141));

            // The builder chain sets subtitle, position and icon in one expression. The click
            // action calls activity.getAppVersionName().
            case "MP0400":
                return RunnableMenuItem.Builder.create(
                        mh, key, ctx.getString(R.string.ME0200_TEXT_MP0400), new Runnable() {
                    @Override
                    public void run() {
                        activity.getAppVersionName();
                    }
                }).setSubtitle(ctx.getString(R.string.ME0200_COMMENT_MP0400)).setPosition(R.drawable.mp_icon_mp0400).setIconResId(R.drawable.cmn_transition_icon).build();

            // The transaction cases below share one constructor shape: label, subtitle, position
            // drawable, target class and a trailing number. Those numbers lie between 520 and 538,
            // each one different.
            case "TR0100":
                return new ActivityMenuItem(
                        mh, "TR0100", ctx.getString(R.string.ME0200_TEXT_TR0100),
                        ctx.getString(R.string.ME0200_COMMENT_TR0100), R.drawable.mp_icon_tr0100,
                        Tr0100.class,
                        520);

            case "TR0300":
                return new ActivityMenuItem(
                        mh, "TR0300", ctx.getString(R.string.ME0200_TEXT_TR0300),
                        ctx.getString(R.string.ME0200_COMMENT_TR0300), R.drawable.mp_icon_tr0300,
                        Tr0300.class,
                        522);

            case "TR0400":
                return new ActivityMenuItem(
                        mh, "TR0400", ctx.getString(R.string.ME0200_TEXT_TR0400),
                        ctx.getString(R.string.ME0200_COMMENT_TR0400), R.drawable.mp_icon_tr0400,
                        Tr0400.class,
                        523);

            case "TR0500":
                return new ActivityMenuItem(
                        mh, "TR0500", ctx.getString(R.string.ME0200_TEXT_TR0500),
                        ctx.getString(R.string.ME0200_COMMENT_TR0500), R.drawable.mp_icon_tr0500,
                        Tr0500.class,
                        524);

            // Key, resources and class differ here: key BIG_TOTO uses the JIBUN_TOTO strings, the
            // Tr1200 class and 530. Renaming one of them does not rename the others.
            case "BIG_TOTO":
                return new ActivityMenuItem(
                        mh, "BIG_TOTO", ctx.getString(R.string.ME0200_TEXT_JIBUN_TOTO),
                        ctx.getString(R.string.ME0200_COMMENT_JIBUN_TOTO), R.drawable.mp_icon_jibuntoto,
                        Tr1200.class,
                        530);

            // Trailing number 528, while TR1100 below uses 529. Each case keeps its own value
            // independent of key order.
            case "TR1000":
                return new ActivityMenuItem(
                        mh, "TR1000", ctx.getString(R.string.ME0200_TEXT_TR1000),
                        ctx.getString(R.string.ME0200_COMMENT_TR1000), R.drawable.mp_icon_tr1000,
                        Tr1000.class,
                        528);

            case "TR1100":
                return new ActivityMenuItem(
                        mh, "TR1100", ctx.getString(R.string.ME0200_TEXT_TR1100),
                        ctx.getString(R.string.ME0200_COMMENT_TR1100), R.drawable.mp_icon_tr1100,
                        Tr1100.class,
                        529);

            case "TR1300":
                return new ActivityMenuItem(
                        mh, "TR1300", ctx.getString(R.string.ME0200_TEXT_TR1300),
                        ctx.getString(R.string.ME0200_COMMENT_TR1300), R.drawable.mp_icon_tr1300,
                        Tr1300.class,
                        531);

            case "TR1400":
                return new ActivityMenuItem(
                        mh, "TR1400", ctx.getString(R.string.ME0200_TEXT_TR1400),
                        ctx.getString(R.string.ME0200_COMMENT_TR1400), R.drawable.mp_icon_tr1400,
                        Tr1400.class,
                        532);

            case "TR1500":
                return new ActivityMenuItem(
                        mh, "TR1500", ctx.getString(R.string.ME0200_TEXT_TR1500),
                        ctx.getString(R.string.ME0200_COMMENT_TR1500), R.drawable.mp_icon_tr1500,
                        Tr1500.class,
                        533);

            case "TR1600":
                return new ActivityMenuItem(
                        mh, "TR1600", ctx.getString(R.string.ME0200_TEXT_TR1600),
                        ctx.getString(R.string.ME0200_COMMENT_TR1600), R.drawable.mp_icon_tr1600,
                        Tr1600.class,
                        534);

            case "TR1700":
                return new ActivityMenuItem(
                        mh, "TR1700", ctx.getString(R.string.ME0200_TEXT_TR1700),
                        ctx.getString(R.string.ME0200_COMMENT_TR1700), R.drawable.mp_icon_tr1700,
                        Tr1700.class,
                        535);

            case "TR1800":
                return new ActivityMenuItem(
                        mh, "TR1800", ctx.getString(R.string.ME0200_TEXT_TR1800),
                        ctx.getString(R.string.ME0200_COMMENT_TR1800), R.drawable.mp_icon_tr1800,
                        Tr1800.class,
                        536);

            case "TR1900":
                return new ActivityMenuItem(
                        mh, "TR1900", ctx.getString(R.string.ME0200_TEXT_TR1900),
                        ctx.getString(R.string.ME0200_COMMENT_TR1900), R.drawable.mp_icon_tr1900,
                        Tr1900.class,
                        537);

            // Passes key instead of a literal; in this case the two are the same string "TR0700".
            case "TR0700":
                return new ActivityMenuItem(
                        mh, key, ctx.getString(R.string.ME0200_TEXT_TR0700),
                        ctx.getString(R.string.ME0200_COMMENT_TR0700), R.drawable.mp_icon_tr0700,
                        Tr0700.class, 525);

            // BOATレース
            case "BOAT_RACE":
                // Key BOAT_RACE uses the TR0800 label and subtitle, the Tr0800 class and 526.
                return new ActivityMenuItem(
                        mh, "BOAT_RACE", ctx.getString(R.string.ME0200_TEXT_TR0800),
                        ctx.getString(R.string.ME0200_COMMENT_TR0800), R.drawable.mp_icon_boat,
                        Tr0800.class,
                        526);

            // Key KEIHIN uses the TR0900 strings, the Tr0900 class and 527.
            case "KEIHIN":
                return new ActivityMenuItem(
                        mh, "KEIHIN", ctx.getString(R.string.ME0200_TEXT_TR0900),
                        ctx.getString(R.string.ME0200_COMMENT_TR0900), R.drawable.mp_icon_tr0900,
                        Tr0900.class,
                        527);

            // Highest trailing number among the transaction cases, 538.
            case "TR2000":
                return new ActivityMenuItem(
                        mh, "TR2000", ctx.getString(R.string.ME0200_TEXT_TR2000),
                        ctx.getString(R.string.ME0200_COMMENT_TR2000), R.drawable.mp_icon_tr2000,
                        Tr2000.class,
                        538);

            // No trailing number here, so the subtitle overload without it is chosen.
            case "AS0100":
                return new ActivityMenuItem(
                        mh, "AS0100", ctx.getString(R.string.ME0200_TEXT_AS0100),
                        ctx.getString(R.string.ME0200_COMMENT_AS0100), R.drawable.mp_icon_as0100,
                        As0100.class);
            // 電子マネー
            case "ER0200":
                // Same subtitle-without-number overload as AS0100, with the electronic money
                // position drawable.
                return new ActivityMenuItem(
                        mh, "ER0200", ctx.getString(R.string.ME0200_TEXT_ER0200),
                        ctx.getString(R.string.ME0200_COMMENT_ER0200), R.drawable.mp_icon_electronicmoney,
                        Er0200.class);

        }

        // Reached by every key that has no case. Callers receive null instead of an exception and
        // have to check before using the result.
        return null;
    }

    /**
     * Starts a view intent for url from the given activity. Nothing is started for null or empty
     * input, and a missing handler ends in an error toast rather than a crash.
     */
    private static void openUrl(Activity activity, String url) {
        DebugLog.logEnter();
        // Returns before Uri.parse, so a null or empty URL starts nothing and shows no toast; only
        // logEnter has run.
        if (url == null || url.equals("")) {
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // setFlags replaces any flags already on the intent with FLAG_ACTIVITY_NEW_TASK alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            // Thrown by startActivity when no installed app can handle the URI. The toast uses the
            // application context rather than the activity.
            ErrorToast.showError(activity.getApplicationContext());
        }
    }

    // 外部で開けるURLは外部アプリで、それ以外はWebViewで開く
    private static void openLinkOrWebView(Activity activity, String url, String title, boolean reload) {
        // Called only from the JIBUN_PLUS action in this class. When the URL is not opened
        // outside, the reload flag is passed to Br0100.launch as its fourth argument, along with
        // title and 10001.
        if (AppState.getHelper().opensOutside(url)) {
            openUrl(activity, url);
        } else {
            Br0100.launch(activity, title, url, reload, 10001);
        }
    }
}
