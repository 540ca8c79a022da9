/*
 * Numeric helpers for price-like values. roundPrice snaps a decimal string up onto a ladder of 8,
 * 16, 24 … 80 (88 or 100) leading-digit steps. roundDownPrice rounds a total up by its top digits,
 * in units of 1, 10,000, 100 million or a trillion. adjustForThreshold steps a value down toward a
 * threshold in fixed drops. The file also has distance, ratio formatting and parse checks.
 * roundPrice splits off leading digits with countDigits and unitForDigits and then snaps them with
 * roundUpToStep; roundDownPrice combines countDigits with thresholdUnit. There are no fields, so
 * calls share no state.
 */
package jp.co.norrevia.jibunmain.analytics;

import java.text.DecimalFormat;

/**
 * 数値・通貨編集ユーティリティ.
 */
public class NumberUtil {

    /* --- Static methods ----------------------------------------------*/

    /**
     * Distance calculation.
     *
     * @param x1 x1
     * @param y1 y1
     * @param x2 x2
     * @param y2 y2
     * @return Distance
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        // Plain Euclidean distance in float, e.g. (0,0) to (3,4) gives sqrt(9 + 16) = 5.
        return (float) Math.sqrt((float) (x1 - x2) * (float) (x1 - x2) + (float) (y1 - y2) * (float) (y1 - y2));
    }

    /**
     * <pre>
     * 数値を桁数に応じた段階値（16, 24, … 80 の倍数）へ繰り上げます.
     * </pre>
     *
     * @param price 数値
     * @param keta  桁数
     * @return 数値
     */
    private static int roundUpToStep(int price, int keta) {
        int ukeBasePrice = price;
        int ukeDigit = 1;
        int basicDigit = 99;
        // keta picks the scale: 2 steps in ones up to 88, 3 in tens up to 1000, and 4 in hundreds
        // up to 10000. Any other keta behaves like 2.
        switch (keta) {
            case 3:
                basicDigit = 999;
                ukeDigit = 10;
                break;
            case 4:
                basicDigit = 9999;
                ukeDigit = 100;
                break;
            case 2:
            default:
                break;
        }

        // Each range rounds up to the next multiple of 8 × ukeDigit between 16 and 80, e.g. keta 3
        // turns 235 into 240. Values below 10 × ukeDigit match no branch and come back unchanged.
        if (ukeBasePrice >= 10 * ukeDigit && ukeBasePrice <= 16 * ukeDigit) {
            ukeBasePrice = 16 * ukeDigit;
        } else if (ukeBasePrice > 16 * ukeDigit && ukeBasePrice <= 24 * ukeDigit) {
            ukeBasePrice = 24 * ukeDigit;
        } else if (ukeBasePrice > 24 * ukeDigit && ukeBasePrice <= 32 * ukeDigit) {
            ukeBasePrice = 32 * ukeDigit;
        } else if (ukeBasePrice > 32 * ukeDigit && ukeBasePrice <= 40 * ukeDigit) {
            ukeBasePrice = 40 * ukeDigit;
        } else if (ukeBasePrice > 40 * ukeDigit && ukeBasePrice <= 48 * ukeDigit) {
            ukeBasePrice = 48 * ukeDigit;
        } else if (ukeBasePrice > 48 * ukeDigit && ukeBasePrice <= 56 * ukeDigit) {
            ukeBasePrice = 56 * ukeDigit;
        } else if (ukeBasePrice > 56 * ukeDigit && ukeBasePrice <= 64 * ukeDigit) {
            ukeBasePrice = 64 * ukeDigit;
        } else if (ukeBasePrice > 64 * ukeDigit && ukeBasePrice <= 72 * ukeDigit) {
            ukeBasePrice = 72 * ukeDigit;
        } else if (ukeBasePrice > 72 * ukeDigit && ukeBasePrice <= 80 * ukeDigit) {
            ukeBasePrice = 80 * ukeDigit;
        } else if (ukeBasePrice > 80 * ukeDigit && ukeBasePrice <= 88 && keta == 2) {
            // Only keta 2 has an 88 step: 81..88 become 88, and values above 88 are returned as
            // they are.
            ukeBasePrice = 88;
        } else if (ukeBasePrice > 80 * ukeDigit
                && ukeBasePrice <= basicDigit
                && (keta == 3 || keta == 4)) {

            // For keta 3 and 4, anything above 80 steps goes to the next power of ten: 801..999
            // become 1000 and 8001..9999 become 10000.
            ukeBasePrice = 100 * ukeDigit;
        }
        return ukeBasePrice;
    }

    /**
     * 桁数の計算.
     *
     *
     * @param number 数値
     * @return 桁数
     */
    private static int countDigits(long number) {
        // Intended for positive numbers, e.g. 12345 gives log10 ≈ 4.09, truncated to 4, plus 1 =
        // 5.
        return (int) Math.log10(Long.valueOf(number).doubleValue()) + 1;
    }

    /**
     * ユニット指定(１万以上か以下か).
     * ユニットは１もしくは１万
     *
     * @param keta 桁数
     * @return ユニット
     */
    private static long unitForDigits(int keta) {
        long unit;
        // Five or more digits are handled in units of 10,000, so roundPrice works on the leading
        // digits above that unit, e.g. 123456 leaves 12.
        if (keta >= 5) {
            unit = 10000l;
        } else {
            unit = 1;
        }
        return unit;
    }

    /**
     * <pre>
     * pay / unit が10以上で、pay から drop × unit を引いた値が閾値を超える場合、
     * 閾値を下回る直前まで drop × unit を繰り返し差し引いた値を返す.
     * </pre>
     *
     * @param pay  単価
     * @param drop 天引き率
     * @param unit ユニット
     * @param thresh_hold 閾値
     * @return 補正済み単価
     */
    public static long adjustForThreshold(long pay, float drop, long unit, long thresh_hold) {
        long price = pay;
        // Values under ten units, or whose first drop would not stay above the threshold, are
        // returned unchanged.
        if (price / unit >= 10
                && price - (float) drop * unit > thresh_hold) {
            int pay_i;
            // Finds the first pay_i that takes the price below thresh_hold, then backs off one
            // step so the result stays at or above it. Example: pay 100, drop 5, unit 1, threshold
            // 80 stops at pay_i 5 (75 < 80), and the price becomes 100 − 4 × 5 = 80. The loop only
            // ends when drop × unit is positive.
            for (pay_i = 1; !((float) (price - (float) pay_i * (float) drop * unit) < thresh_hold); pay_i++) {}
            price = (long) ((float) price - (float) (pay_i - 1) * (float) drop * unit);

        }
        return price;
    }

    /**
     * <pre>
     * 最上位の数値で比較を行い、繰り上げの判定を行う.
     * </pre>
     *
     * @param numberSt 文字列数値
     * @return 丸め後の値
     */
    public static long roundPrice(String numberSt) {
        // Traces: "1234.567" keeps decimals "56" and floors to 1234. It uses all four digits, adds
        // 1 for the nonzero decimals and snaps 1235 to 1600. "123456" uses unit 10000 and leading
        // 12, adds 1 for the remainder 3456, snaps 13 to 16 and returns 160000.
        Long roundNum = Long.valueOf("0");
        String afterPoint = "0";
        String resultValue = "";
        int baseDigit = 0;
        long unit = 1;
        int up_num = 0;
        long amari = 0;
        int stepKeta = 3;

        int pointIndex = numberSt.lastIndexOf(".");
        if (pointIndex != -1) {
            // 小数部を2桁までに切り詰め
            afterPoint = numberSt.substring(pointIndex + 1);
            if (afterPoint.length() > 2) {
                afterPoint = afterPoint.substring(0, 2);
            }
        }
        // 小数点以下を切り捨て
        roundNum = Double.valueOf(Math.floor(Double.parseDouble(numberSt))).longValue();
        // With no decimal point afterPoint stays "0", so the value is treated as having no decimal part.
        if (roundNum == 0 && Integer.parseInt(afterPoint) > 0) {
            // Values between 0 and 1 count as 1, so the digit count has a positive number to work
            // on, e.g. "0.5" becomes 1 and ends as 8.
            roundNum = roundNum + 1;
        }
        // Exactly 10000 would otherwise be read as leading digit 1 in unit 10000 and jump to 8 ×
        // 10000 = 80000, so it is returned as is.
        if (roundNum == 10000 && Integer.parseInt(afterPoint) == 0) {
            return Long.parseLong(String.valueOf(roundNum));
        }
        baseDigit = countDigits(roundNum);
        unit = unitForDigits(baseDigit);
        // ユニット単位での上位桁を取り出す
        baseDigit = countDigits(roundNum / unit);
        up_num = Integer.parseInt(String.valueOf(roundNum).substring(0, baseDigit));
        if (unit == 10000) {
            // The part below the 10000 unit only forces a round-up. Smaller numbers have unit 1
            // and so never have a remainder.
            amari = roundNum % unit;
        }
        if (baseDigit == 1) {
            if (amari > 0) {
                up_num += 1;
            }
            // Single leading digits end as 8 or 16 units: 1..7 give 8, 8 gives 8 unless it has
            // decimals, and 9 or more gives 16. For example, 15000 becomes 1 + 1 = 2 and then
            // 80000.
            if (up_num <= 0 || up_num >= 9 || up_num == 8 && Integer.parseInt(afterPoint) > 0) {
                up_num = 16;
            } else {
                up_num = 8;
            }
        } else if (baseDigit == 2
                || baseDigit == 3
                || baseDigit == 4) {

            if (amari > 0
                    || Integer.parseInt(afterPoint) > 0) {
                // 99, 999 and 9999 are not incremented, so they keep their digit count before
                // stepping.
                if (!(up_num == 99)
                        && !(up_num == 999)
                        && !(up_num == 9999)) {

                    up_num += 1;
                }
            }
            // Two-digit values above 88 have no step in the two-digit table. They become 100 and
            // are stepped with the initial keta 3, e.g. 95 → 100 → 160.
            if (up_num > 88 && baseDigit == 2) {
                up_num = 100;
            } else {
                stepKeta = baseDigit;
            }
            up_num = roundUpToStep(up_num, stepKeta);
        }
        // Scales the stepped leading digits back by the unit, e.g. 16 × 10000 = 160000.
        resultValue = String.valueOf((long) (up_num * unit));
        roundNum = Long.parseLong(resultValue);
        return roundNum;
    }

    /**
     * <pre>
     * 比率のフォーマット.
     * </pre>
     *
     * @param valueA 値A
     * @param valueB 値B
     * @return 比率の文字列値
     */
    public static String formatRatio(double valueA, double valueB) {
        // Rounds the ratio to two decimals, then formats it with grouping in the default locale,
        // e.g. 1 and 3 give "0.33" and 12345 and 1 give "12,345.00".
        double value = Math.round(valueA / valueB * 100.0) / 100.0;
        DecimalFormat format = new DecimalFormat("#,##0.00");
        return format.format(value);
    }

    /**
     * 数値判別.
     *
     * @param inputSt 入力文字列
     * @param keta    数値種別（0:long / 1:float / 2:double）
     */
    public static boolean isParsableNumber(String inputSt, int keta) {
        // null, any keta other than 0, 1 or 2, and any parse exception all return false. For
        // example, "12.5" passes for keta 1 and 2 but fails for 0.
        if (inputSt == null) {
            return false;
        }

        try {
            switch (keta) {
                case 0:
                    // call to Long.parseLong for long type
                    Long.parseLong(inputSt);
                    break;
                case 1:
                    // call to Float.parseFloat for float type
                    Float.parseFloat(inputSt);
                    break;
                case 2:
                    // call to Double.parseDouble for double type
                    Double.parseDouble(inputSt);
                    break;
                default:
                    return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 切り捨て単位の取得.
     *
     *
     * @param keta 桁数
     * @return ユニット
     */
    private static long thresholdUnit(int keta) {
        // 5～8桁は1万、9～12桁は1億、13桁以上は1兆を単位とする
        long unit = 1;
        // Fewer than five digits keep unit 1.
        if (keta >= 5 && keta < 9) {
            unit = 10000l;
        } else if (keta >= 9 && keta < 13) {
            unit = 100000000l;
        } else if (keta >= 13) {
            unit = 1000000000000l;
        }
        return unit;
    }

    /**
     * <pre>
     * 上位桁を基準に所定の単位へ繰り上げた値を返す.
     * </pre>
     *
     *
     * @param paySum 総投資金額
     * @return 繰り上げ後の値
     */
    public static long roundDownPrice(long paySum) {
        // Splits the total into leading digits above thresholdUnit plus a remainder, then rounds
        // the leading digits up. Example: 1234567 has 7 digits, unit 10000, leading 123 and
        // remainder 4567. Its first two digits 12 become 13, then 13 + 9 = 22 loses its last
        // digit, giving 200 × 10000 = 2000000.
        String gimmeSt = "0";
        long resultValue = 0;
        long pay_sq = paySum;
        int payKeta = countDigits(pay_sq);
        long pay_sq_c = thresholdUnit(payKeta);
        pay_sq_c = pay_sq / pay_sq_c;
        int pay_sq_k = countDigits(pay_sq_c);
        long pay_sq_sub = 0;
        String zeroValue = "00";
        // Below five digits the unit is 1, so the remainder is taken modulo 1000 instead, e.g.
        // 1234 leaves 234.
        if (payKeta < 5) {
            pay_sq_sub = pay_sq % 1000;
        } else {
            pay_sq_sub = pay_sq % thresholdUnit(payKeta);
        }
        String payDigit = String.valueOf(pay_sq);
        // One leading digit: 1 stays 1 (2 with a remainder), 2..4 add 1 for a remainder, and 5..9
        // become 10. For example, 35000 → 3 + 1 → 40000, and 70000 → 100000.
        if (pay_sq_k == 1) {
            int _baseUnit = 0;
            if (pay_sq_c == 1) {
                if (pay_sq_sub > 0) {
                    _baseUnit = 2;
                } else {
                    _baseUnit = 1;
                }
            } else if (pay_sq_c > 1 && pay_sq_c <= 4) {
                _baseUnit = (int) pay_sq_c;
                if (pay_sq_sub > 0) {
                    _baseUnit += 1;
                }
            } else {
                _baseUnit = 10;
            }
            resultValue = _baseUnit * thresholdUnit(payKeta);
        } else if (pay_sq_k == 2) {
            int _baseUnit2 = Integer.valueOf(payDigit.substring(0, pay_sq_k));
            if (pay_sq_sub > 0) {
                _baseUnit2 += 1;
            }
            // Adding 9 and dropping the last digit rounds up to the next multiple of ten, e.g. 96
            // + 9 = 105 gives "10" and so 100 units.
            _baseUnit2 = _baseUnit2 + 9;
            String _baseUnit3 = String.valueOf(_baseUnit2);
            if (_baseUnit3.length() == 3) {
                gimmeSt = _baseUnit3.substring(0, 2) + "0";
            } else {
                gimmeSt = _baseUnit3.substring(0, 1) + "0";
            }
            resultValue = Long.valueOf(gimmeSt) * thresholdUnit(payKeta);
        } else if (pay_sq_k == 3) {
            // With three leading digits only the first two are used, so the result is a multiple
            // of 100 units.
            int _baseUnit2 = Integer.valueOf(payDigit.substring(0, pay_sq_k - 1));
            if (pay_sq_sub > 0) {
                _baseUnit2 += 1;
            }
            _baseUnit2 = _baseUnit2 + 9;
            String _baseUnit3 = String.valueOf(_baseUnit2);
            if (_baseUnit3.length() == 3) {
                gimmeSt = _baseUnit3.substring(0, 2) + "00";
            } else {
                gimmeSt = _baseUnit3.substring(0, 1) + "00";
            }
            resultValue = Long.valueOf(gimmeSt) * thresholdUnit(payKeta);
        } else if (pay_sq_k == 4) {
            // With four leading digits, the third and fourth digits only decide whether the first
            // two go up by 1. For example, 12340000 becomes 12 + 1 = 13, and with no remainder
            // "130000" + "00" gives 13000000.
            String _baseUnit2 = payDigit.substring(0, pay_sq_k);
            _baseUnit2 = _baseUnit2.substring(2);
            int _baseUnit3 = Integer.valueOf(payDigit.substring(0, pay_sq_k - 2));
            if (Integer.valueOf(_baseUnit2) > 0) {
                _baseUnit3 = _baseUnit3 + 1;
            }
            if (pay_sq_sub <= 0) {
                resultValue = Long.valueOf(String.valueOf((long) (_baseUnit3 * thresholdUnit(payKeta))) + zeroValue);
            } else {
                // With a remainder, the add-9 rounding gives a multiple of 1000 units, e.g.
                // 12345678 → 13 + 9 = 22 → 2000 × 10000 = 20000000.
                _baseUnit3 = _baseUnit3 + 9;
                String _baseUnit4 = String.valueOf(_baseUnit3);
                if (_baseUnit4.length() == 3) {
                    gimmeSt = _baseUnit4.substring(0, 2) + "000";
                } else {
                    gimmeSt = _baseUnit4.substring(0, 1) + "000";
                }
                resultValue = Long.valueOf(gimmeSt) * thresholdUnit(payKeta);
            }
        }
        // Any other leading-digit count leaves the result 0.
        return Long.valueOf(String.valueOf(resultValue));
    }


    /**
     * Returns exactly what isParsableNumber returns for the same keta codes.
     */
    public static boolean isValidNumber(String inputSt, int keta) {
        return isParsableNumber(inputSt, keta);
    }
}
