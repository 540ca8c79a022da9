/*
 * Shows a debit card as a layout of image views, one per digit, for 16 card-number positions, four
 * expiration positions and three security-code positions, plus a name text. refreshCardDisplay
 * reads session info and a ContactRecord from AppState and the mask flag from MpCardStatus, then
 * either masks positions or maps each character to a digit drawable. toggleCardMask flips between
 * the two states and saves the flag. positionCardContent waits for the next layout pass and places
 * the info regions from the card image's height. enableLongClickPopup attaches the copy popup,
 * which uses cardNo4 and popupWindow from the two listener classes.
 */
package jp.co.norrevia.jibunmain.view.card;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.model.ContactRecord;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.LabelTriple;
import jp.co.norrevia.jibunmain.view.BarrageGuard.BarrageGuardLinearLayout;
import jp.co.norrevia.jibunmain.prefs.MpCardStatus;
import jp.co.norrevia.jibunmain.session.AppState;

public class DebitCardView extends BarrageGuardLinearLayout {

    /**
     * Package-visible because CardLongClickListener anchors the popup to it.
     */
    ImageView cardNo4;
    /**
     * Set by CardLongClickListener on each long press and read by CopyCardNumberListener; it stays
     * null until the first long press.
     */
    PopupWindow popupWindow;

    /**
     * Only stored and returned by its setter and getter; no drawing code here reads it.
     */
    private boolean debitPlain;
    private ImageView cardImage;
    private TextView romajiName;

    private ImageView cardNo1;
    private ImageView cardNo2;
    private ImageView cardNo3;
    private ImageView cardNo5;
    private ImageView cardNo6;
    private ImageView cardNo7;
    private ImageView cardNo8;
    private ImageView cardNo9;
    private ImageView cardNo10;
    private ImageView cardNo11;
    private ImageView cardNo12;
    private ImageView cardNo13;
    private ImageView cardNo14;
    private ImageView cardNo15;
    private ImageView cardNo16;
    private ImageView expirationDate1;
    private ImageView expirationDate2;
    private ImageView expirationDate3;
    private ImageView expirationDate4;
    private ImageView expirationDateSlash;
    private ImageView securityCode1;
    private ImageView securityCode2;
    private ImageView securityCode3;
    /**
     * Public so other code can reach it; positionCardContent moves it to 46% of the card image
     * height, and enableLongClickPopup puts the long-press handler on it.
     */
    public ViewGroup cardInfoRegion;
    private ViewGroup cardInfoLayout;

    /**
     * Indexed by digit value, so entry 0 must be the 0 image and entry 9 the 9 image;
     * setDigitImages relies on this order.
     */
    private static final int[] digitImageIds = {
            R.drawable.mp_debit_digit_0,
            R.drawable.mp_debit_digit_1,
            R.drawable.mp_debit_digit_2,
            R.drawable.mp_debit_digit_3,
            R.drawable.mp_debit_digit_4,
            R.drawable.mp_debit_digit_5,
            R.drawable.mp_debit_digit_6,
            R.drawable.mp_debit_digit_7,
            R.drawable.mp_debit_digit_8,
            R.drawable.mp_debit_digit_9,
    };

    /**
     * Same order as digitImageIds, in the smaller style used for the last four digits while
     * masked, for the expiration date and for the security code.
     */
    private static final int[] smallDigitImageIds = {
            R.drawable.mp_debit_smalldigit_0,
            R.drawable.mp_debit_smalldigit_1,
            R.drawable.mp_debit_smalldigit_2,
            R.drawable.mp_debit_smalldigit_3,
            R.drawable.mp_debit_smalldigit_4,
            R.drawable.mp_debit_smalldigit_5,
            R.drawable.mp_debit_smalldigit_6,
            R.drawable.mp_debit_smalldigit_7,
            R.drawable.mp_debit_smalldigit_8,
            R.drawable.mp_debit_smalldigit_9,
    };

    public DebitCardView(Context context) {
        this(context, null);
    }

    public DebitCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DebitCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this view as root attaches the layout's views beneath it, so the lookups
        // below search the inflated tree.
        View view = inflater.inflate(R.layout.mydebitcard, this);

        this.cardImage = (ImageView) view.findViewById(R.id.MP0100_DEBIT_CARD);
        this.cardImage.setBackgroundResource(R.drawable.card_shadow);

        this.cardInfoRegion = (ViewGroup) view.findViewById(R.id.MP0100_CARD_INFO_REGION);
        this.cardInfoLayout = (ViewGroup) view.findViewById(R.id.MP0100_CARD_INFO_LAYOUT);
        this.cardNo1 = (ImageView) view.findViewById(R.id.MP0100_CARD_NO_1);
        this.cardNo2 = (ImageView) view.findViewById(R.id.MP0100_CARD_NO_2);
        this.cardNo3 = (ImageView) view.findViewById(R.id.MP0100_CARD_NO_3);
        this.cardNo4 = (ImageView) view.findViewById(R.id.MP0100_CARD_NO_4);
        this.cardNo5 = (ImageView) view.findViewById(R.id.MP0100_CARD_NO_5);
        this.cardNo6 = (ImageView) view.findViewById(R.id.MP0100_CARD_NO_6);
        this.cardNo7 = (ImageView) view.findViewById(R.id.MP0100_CARD_NO_7);
        this.cardNo8 = (ImageView) view.findViewById(R.id.MP0100_CARD_NO_8);
        this.cardNo9 = (ImageView) view.findViewById(R.id.MP0100_CARD_NO_9);
        this.cardNo10 = (ImageView) view.findViewById(R.id.MP0100_CARD_NO_10);
        this.cardNo11 = (ImageView) view.findViewById(R.id.MP0100_CARD_NO_11);
        this.cardNo12 = (ImageView) view.findViewById(R.id.MP0100_CARD_NO_12);
        this.cardNo13 = (ImageView) view.findViewById(R.id.MP0100_CARD_NO_13);
        this.cardNo14 = (ImageView) view.findViewById(R.id.MP0100_CARD_NO_14);
        this.cardNo15 = (ImageView) view.findViewById(R.id.MP0100_CARD_NO_15);
        this.cardNo16 = (ImageView) view.findViewById(R.id.MP0100_CARD_NO_16);
        this.expirationDate1 = (ImageView) view.findViewById(R.id.MP0100_EXPIRATION_DATE_1);
        this.expirationDate2 = (ImageView) view.findViewById(R.id.MP0100_EXPIRATION_DATE_2);
        this.expirationDate3 = (ImageView) view.findViewById(R.id.MP0100_EXPIRATION_DATE_3);
        this.expirationDate4 = (ImageView) view.findViewById(R.id.MP0100_EXPIRATION_DATE_4);
        this.expirationDateSlash = (ImageView) view.findViewById(R.id.MP0100_EXPIRATION_DATE_SLASH);
        this.securityCode1 = (ImageView) view.findViewById(R.id.MP0100_SECURITY_CODE_1);
        this.securityCode2 = (ImageView) view.findViewById(R.id.MP0100_SECURITY_CODE_2);
        this.securityCode3 = (ImageView) view.findViewById(R.id.MP0100_SECURITY_CODE_3);
        this.romajiName = (TextView) view.findViewById(R.id.MP0100_ROMAJI_NAME);

    }

    /**
     * Sets one large digit image per view from the matching character of value; if the lengths
     * differ, nothing changes. For example, "1234" on four views shows 1, 2, 3, 4. A null value
     * throws, and so does a non-digit character, because Character.digit gives -1, which is not a
     * valid index. Either is caught and logged, and views before that character keep their new
     * images.
     */
    private void setDigitImages(String value, ImageView ...imageViews) {
        try {
            if( value.length() != imageViews.length )
                return;

            for( int i = 0; i < imageViews.length; ++i ) {
                int digit = Character.digit(value.charAt(i), 10);
                imageViews[i].setImageResource(digitImageIds[digit]);
            }
        } catch (Exception e) {
            DebugLog.logError(e.getMessage());
        }
    }

    /**
     * Works like setDigitImages but uses smallDigitImageIds; for example, "08" on two views shows
     * a small 0, then a small 8.
     */
    private void setSmallDigitImages(String value, ImageView ...imageViews) {
        try {
            if( value.length() != imageViews.length )
                return;

            for( int i = 0; i < imageViews.length; ++i ) {
                int digit = Character.digit(value.charAt(i), 10);
                imageViews[i].setImageResource(smallDigitImageIds[digit]);
            }
        } catch (Exception e) {
            DebugLog.logError(e.getMessage());
        }
    }

    /**
     * Covers positions 1 to 12 with the mask image and leaves 13 to 16 for the small last-four
     * digits.
     */
    private void maskCardNumberPartial() {
        cardNo1.setImageResource(R.drawable.mp_debit_mask);
        cardNo2.setImageResource(R.drawable.mp_debit_mask);
        cardNo3.setImageResource(R.drawable.mp_debit_mask);
        cardNo4.setImageResource(R.drawable.mp_debit_mask);
        cardNo5.setImageResource(R.drawable.mp_debit_mask);
        cardNo6.setImageResource(R.drawable.mp_debit_mask);
        cardNo7.setImageResource(R.drawable.mp_debit_mask);
        cardNo8.setImageResource(R.drawable.mp_debit_mask);
        cardNo9.setImageResource(R.drawable.mp_debit_mask);
        cardNo10.setImageResource(R.drawable.mp_debit_mask);
        cardNo11.setImageResource(R.drawable.mp_debit_mask);
        cardNo12.setImageResource(R.drawable.mp_debit_mask);
    }

    /**
     * Covers all 16 positions; refreshCardDisplay uses it when there is no session info and the
     * record's summary is XXXX.
     */
    private void maskCardNumberAll() {
        cardNo1.setImageResource(R.drawable.mp_debit_mask);
        cardNo2.setImageResource(R.drawable.mp_debit_mask);
        cardNo3.setImageResource(R.drawable.mp_debit_mask);
        cardNo4.setImageResource(R.drawable.mp_debit_mask);
        cardNo5.setImageResource(R.drawable.mp_debit_mask);
        cardNo6.setImageResource(R.drawable.mp_debit_mask);
        cardNo7.setImageResource(R.drawable.mp_debit_mask);
        cardNo8.setImageResource(R.drawable.mp_debit_mask);
        cardNo9.setImageResource(R.drawable.mp_debit_mask);
        cardNo10.setImageResource(R.drawable.mp_debit_mask);
        cardNo11.setImageResource(R.drawable.mp_debit_mask);
        cardNo12.setImageResource(R.drawable.mp_debit_mask);
        cardNo13.setImageResource(R.drawable.mp_debit_mask);
        cardNo14.setImageResource(R.drawable.mp_debit_mask);
        cardNo15.setImageResource(R.drawable.mp_debit_mask);
        cardNo16.setImageResource(R.drawable.mp_debit_mask);
    }

    private void maskSecurityCode() {
        securityCode1.setImageResource(R.drawable.mp_debit_mask_small);
        securityCode2.setImageResource(R.drawable.mp_debit_mask_small);
        securityCode3.setImageResource(R.drawable.mp_debit_mask_small);
    }

    /**
     * Draws all 16 large digits, then clears the background only on positions 1 to 12, so 13 to 16
     * keep theirs. If cardNum is not 16 characters long, no image changes, but the backgrounds are
     * still cleared.
     */
    private void setCardNoMaskRelease(String cardNum) {
        setDigitImages(cardNum,
                cardNo1, cardNo2, cardNo3, cardNo4,
                cardNo5, cardNo6, cardNo7, cardNo8,
                cardNo9, cardNo10, cardNo11, cardNo12,
                cardNo13, cardNo14, cardNo15, cardNo16);
        cardNo1.setBackgroundResource(R.drawable.transparent_background);
        cardNo2.setBackgroundResource(R.drawable.transparent_background);
        cardNo3.setBackgroundResource(R.drawable.transparent_background);
        cardNo4.setBackgroundResource(R.drawable.transparent_background);
        cardNo5.setBackgroundResource(R.drawable.transparent_background);
        cardNo6.setBackgroundResource(R.drawable.transparent_background);
        cardNo7.setBackgroundResource(R.drawable.transparent_background);
        cardNo8.setBackgroundResource(R.drawable.transparent_background);
        cardNo9.setBackgroundResource(R.drawable.transparent_background);
        cardNo10.setBackgroundResource(R.drawable.transparent_background);
        cardNo11.setBackgroundResource(R.drawable.transparent_background);
        cardNo12.setBackgroundResource(R.drawable.transparent_background);
    }

    /**
     * Shows three small digits and clears their backgrounds; a code that is not exactly three
     * characters long leaves the images as they were.
     */
    private void setSecurityCodeMaskRelease(String securityCodeStr) {
        setSmallDigitImages(securityCodeStr, securityCode1, securityCode2, securityCode3);
        securityCode1.setBackgroundResource(R.drawable.transparent_background);
        securityCode2.setBackgroundResource(R.drawable.transparent_background);
        securityCode3.setBackgroundResource(R.drawable.transparent_background);
    }

    /**
     * Needs the card image's measured height, so the work runs in a one-shot global layout
     * listener. The listener removes itself first so that later layout passes do not move the
     * regions again. If the observer is no longer alive, nothing is scheduled.
     */
    public void positionCardContent() {
        final ViewTreeObserver observer = cardImage.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // removeOnGlobalLayoutListener exists only from API 16 (JELLY_BEAN); earlier
                    // releases use the older method name.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        cardImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    else
                        cardImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int height = cardImage.getHeight();
                    final float imageHeight = (float) height;
                    // Positions are fractions of the image height: with a 400 px image, the info
                    // region goes to y 184 and the info layout to y 104.
                    cardInfoRegion.setY(imageHeight * 0.46f);
                    cardInfoLayout.setY(imageHeight * 0.26f);
                }
            });
        }
    }

    /**
     * カード長押しのポップアップ
     */
    public void enableLongClickPopup(final Context context, final View view, final Activity activity) {
        // With haptic feedback disabled, the long press gives no vibration.
        cardInfoRegion.setHapticFeedbackEnabled(false);
        CardLongClickListener cardLongClickListener = new CardLongClickListener(this,context,view,activity);
        cardInfoRegion.setOnLongClickListener(cardLongClickListener);
    }

    /**
     * Masks are applied first and digits are then drawn over the remaining positions, followed by
     * the expiration date, the security code (only with session info, mask off and a non-empty
     * second label) and the name.
     */
    public void refreshCardDisplay() {
        LabelTriple sessionInfo = AppState.getSessionInfo();
        ContactRecord listener = AppState.getListener();

        boolean maskActive;
        // When the status is not verified, the mask flag is forced on and saved, so an unverified
        // state is always drawn masked.
        if( MpCardStatus.isVerified() )
            maskActive = MpCardStatus.isActive();
        else {
            MpCardStatus.setActive(true);
            maskActive = true;
        }

        // Masking needs a ContactRecord; with session info but no record, the masked branch below
        // still draws the small last four but leaves positions 1 to 12 as they were.
        if( maskActive && listener != null ) {
            maskCardNumberPartial();
            maskSecurityCode();
        }

        // card number
        if( sessionInfo != null ) {
            // Characters 12 to 15 of the first label are drawn as small digits on positions 13 to
            // 16; for example, 1234567890123456 gives 3456. The label must be at least 16
            // characters long, or substring throws.
            if( maskActive )
                setSmallDigitImages(sessionInfo.getFirstLabel().substring(12, 4 + 12),
                        cardNo13, cardNo14, cardNo15, cardNo16);
            else
                setCardNoMaskRelease(sessionInfo.getFirstLabel());
        } else {
            // Without session info only the record's summary is available: XXXX hides all
            // positions, and any other summary is drawn on the last four when it has exactly four
            // digits.
            if( listener != null ) {
                final String cardNumber = listener.getSummary();
                if( cardNumber.equals("XXXX") )
                    maskCardNumberAll();
                else
                    setSmallDigitImages(cardNumber, cardNo13, cardNo14, cardNo15, cardNo16);
            }
        }

        // expiration date
        if( listener != null && listener.getNote().length() > 0 ) {
            final String note = listener.getNote();
            // A non-empty note must be at least six characters long, or substring throws.
            // Characters 2 and 3 go to expirationDate3 and 4, and characters 4 and 5 go to
            // expirationDate1 and 2. For note 200827, expirationDate1 and 2 show 2 and 7, and
            // expirationDate3 and 4 show 0 and 8.
            final String mm = note.substring(2, 4);
            final String yy = note.substring(4, 6);
            setSmallDigitImages(yy, expirationDate1, expirationDate2);
            setSmallDigitImages(mm, expirationDate3, expirationDate4);
            expirationDateSlash.setVisibility(View.VISIBLE);
        } else {
            // With no record or an empty note, the slash is hidden, but the four date views keep
            // whatever images they had.
            expirationDateSlash.setVisibility(View.GONE);
        }

        // security code
        if( sessionInfo != null && !maskActive && sessionInfo.getSecondLabel().length() > 0 )
            setSecurityCodeMaskRelease(sessionInfo.getSecondLabel());

        // romaji name
        if( listener != null ) {
            // The subtitle is shown as it is; with no record, the name text keeps its previous
            // value.
            final String name = listener.getSubtitle();
            romajiName.setText(name);
        }
    }

    /**
     * Flips the saved mask flag and redraws to match. Unmasking reads session info, so AppState
     * must hold it. Masking redraws positions 1 to 12 and the security code but does not touch
     * positions 13 to 16.
     */
    public void toggleCardMask() {
        boolean maskActive;
        if( MpCardStatus.isActive() ) {
            maskActive = false;
            LabelTriple session = AppState.getSessionInfo();
            setCardNoMaskRelease(session.getFirstLabel());
            setSecurityCodeMaskRelease(session.getSecondLabel());
        } else {
            maskActive = true;
            maskCardNumberPartial();
            maskSecurityCode();
        }
        // The flag is saved after the views change, so a later refreshCardDisplay shows the same
        // state.
        MpCardStatus.setActive(maskActive);
    }

    public boolean getDebitPlain() {
        return debitPlain;
    }

    /**
     * Replaces the card artwork; the shadow background set in the constructor stays.
     */
    public void setCardImageResource(int id) {
        cardImage.setImageResource(id);
    }

    public void setDebitPlain(boolean b) {
        debitPlain = b;
    }
}
