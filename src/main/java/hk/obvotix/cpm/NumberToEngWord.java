/*
 * Spells a dollar amount in English words, so 1234.5 becomes "One Thousand Two Hundred Thirty Four
 * Dollars and Fifty Cents". convert formats the magnitude to two decimals and spells the cents
 * through getTens. It then walks the integer part in three-digit groups from the right, spelling
 * each with getHundreds and adding the scale word that getPlace gives for the group's index. The
 * helpers return pieces with trailing or surrounding spaces, which convert trims as it joins them,
 * and all the methods are static with no shared state.
 */
package hk.obvotix.cpm;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberToEngWord {

    public static String convert(double number) {
        // The pattern has no grouping separator and always two fraction digits, rounding to the
        // cent, so 3.456 becomes "3.46". English symbols keep the separator "." in every locale,
        // and the sign is spelled in front, so the digits are formatted without it.
        DecimalFormat formatter = new DecimalFormat("###0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        String convertedNumber = formatter.format(Math.abs(number));
        // With ".00" taking three characters, a length of 19 or more means an integer part of 16
        // digits or more, e.g. 1e15 formats as "1000000000000000.00"; the limit leaves at most
        // five groups, which getPlace covers up to Trillion.
        if(convertedNumber.length() >= 19) {
            return "";
        }
        int posPoint = convertedNumber.indexOf("."); // position of "."
        String decimal, humanFriendlyDecimal;
        String friendlyNumber = "";
        // counter numbers the three-digit groups from the right, starting at 1 for units, and
        // selects the scale word through getPlace.
        int counter = 1;
        // The formatter always writes "."; the else branch keeps only the truncated integer.
        if(posPoint != -1) { // has decimals
            // Appending "00" and taking two characters keeps the cents two digits long, so getTens
            // always gets a string like "05" or "50", and "00" yields no words.
            decimal = (convertedNumber.substring(posPoint + 1) + "00").substring(0, 2); // decimal
            humanFriendlyDecimal = getTens(decimal) ; // human friendly decimal
            convertedNumber = convertedNumber.substring(0, posPoint); // remove decimals
        } else {
            decimal = humanFriendlyDecimal = "";
            convertedNumber = "" + (int) number;
        }
        while (convertedNumber.length() != 0) {
            // Takes the lowest remaining group; the leftmost group may be one or two digits, e.g.
            // "1234" gives "234" and then "1".
            int lengthToGet = (convertedNumber.length() >= 3) ? 3 : convertedNumber.length();
            String lastThree = convertedNumber.substring(convertedNumber.length() - lengthToGet);
            String partialFriendly = getHundreds(lastThree);
            // An all-zero group spells as empty and gets no scale word, so 1000000 gives "One
            // Million" with no "Thousand"; each new group is put in front of what is built so far.
            if(partialFriendly.length() != 0) {
                friendlyNumber = partialFriendly.trim() + getPlace(counter) + friendlyNumber;
            }
            if (convertedNumber.length() > 3) {
                convertedNumber = convertedNumber.substring(0, convertedNumber.length() - 3);
            } else {
                convertedNumber = "";
            }
            counter ++;
        }
        // Only an integer part spelled exactly "One" takes the singular, so 1001 still reads "One
        // Thousand One Dollars"; the trim drops the trailing space that a scale word leaves when
        // the lower groups are zero.
        friendlyNumber = (friendlyNumber.length() == 0) ? "" : friendlyNumber.equals("One") ? "One Dollar" : friendlyNumber.trim() + " Dollars";
        // Cents follow the same rule: "01" gives "One" and the singular Cent, while "50" gives
        // "Fifty Cents" once the trailing space of "Fifty " is trimmed.
        humanFriendlyDecimal = (humanFriendlyDecimal.length() == 0) ? "" : humanFriendlyDecimal.equals("One") ? " and One Cent" : " and " + humanFriendlyDecimal.trim() + " Cents";
        friendlyNumber += humanFriendlyDecimal;
        // The sign is tested on the original argument and an empty result stays empty, so a value
        // that rounds to zero cents, such as -0.001, is returned as "" without "Minus".
        return (number < 0 && friendlyNumber.length() > 0) ? "Minus " + friendlyNumber : friendlyNumber;
    }

    /**
     * Spells one group of up to three digits, e.g. "234" as "Two Hundred Thirty Four" and "007" as
     * "Seven"; zero gives "" so that convert can skip the group.
     */
    private static String getHundreds(String lastThree) {
        String friendlyNumber = "";
        int number = Integer.parseInt(lastThree);
        if(number == 0) { // case of 0
            return "";
        }
        // Padding and keeping the last three characters rebuilds a fixed width from the parsed
        // value, so a one-digit group "1" becomes "001" and the hundreds digit is read at index 0.
        String numberStr = "0000" + number;
        numberStr = numberStr.substring(numberStr.length() - 3);
        String first = numberStr.substring(0, 1);
        // A hundreds digit of 0 adds nothing, and any other digit adds its word followed by "
        // Hundred ".
        friendlyNumber += (!first.equals("0")) ? getDigit(Integer.parseInt(first)) + " Hundred " : "";
        friendlyNumber += (!(numberStr.substring(1,1)).equals("0")) ? getTens(numberStr.substring(1)) : getDigit(Integer.parseInt(numberStr.substring(2)));
        return friendlyNumber;
    }

    /**
     * Expects a two-digit string. A leading 1 picks a teen word; otherwise the tens word, if any,
     * is joined to the unit word, so "34" gives "Thirty Four", "40" gives "Forty " and "07" gives
     * "Seven".
     */
    private static String getTens(String digit) {
        int number = Integer.parseInt(digit);
        String first = digit.substring(0, 1);
        String friendlyNumber = "";
        if(Integer.parseInt(first) == 1) { // teens
            switch (number) {
                case 10:
                    friendlyNumber = "Ten";
                    break;
                case 11:
                    friendlyNumber = "Eleven";
                    break;
                case 12:
                    friendlyNumber = "Twelve";
                    break;
                case 13:
                    friendlyNumber = "Thirteen";
                    break;
                case 14:
                    friendlyNumber = "Fourteen";
                    break;
                case 15:
                    friendlyNumber = "Fifteen";
                    break;
                case 16:
                    friendlyNumber = "Sixteen";
                    break;
                case 17:
                    friendlyNumber = "Seventeen";
                    break;
                case 18:
                    friendlyNumber = "Eighteen";
                    break;
                case 19:
                    friendlyNumber = "Nineteen";
                    break;
                default:
                    break;
            }
        } else { // tens other than the teens
            switch (Integer.parseInt(first)) {
                case 2:
                    friendlyNumber = "Twenty ";
                    break;
                case 3:
                    friendlyNumber = "Thirty ";
                    break;
                case 4:
                    friendlyNumber = "Forty ";
                    break;
                case 5:
                    friendlyNumber = "Fifty ";
                    break;
                case 6:
                    friendlyNumber = "Sixty ";
                    break;
                case 7:
                    friendlyNumber = "Seventy ";
                    break;
                case 8:
                    friendlyNumber = "Eighty ";
                    break;
                case 9:
                    friendlyNumber = "Ninety ";
                    break;
                default:
                    break;
            }
            friendlyNumber += getDigit(Integer.parseInt(digit.substring(1))); // append with a single digit
        }
        return friendlyNumber;
    }

    /**
     * Words for 1 to 9 only; 0 and any other value give "", which lets round tens and leading
     * zeros add nothing.
     */
    private static String getDigit(int digit) {
        String friendlyDigit = "";
        switch (digit) {
            case 1:
                friendlyDigit = "One";
                break;
            case 2:
                friendlyDigit = "Two";
                break;
            case 3:
                friendlyDigit = "Three";
                break;
            case 4:
                friendlyDigit = "Four";
                break;
            case 5:
                friendlyDigit = "Five";
                break;
            case 6:
                friendlyDigit = "Six";
                break;
            case 7:
                friendlyDigit = "Seven";
                break;
            case 8:
                friendlyDigit = "Eight";
                break;
            case 9:
                friendlyDigit = "Nine";
                break;
            default:
                break;
        }
        return friendlyDigit;
    }

    /**
     * Maps the group index from convert to its scale word, with a space on each side for joining;
     * index 1, the units group, and any index past 5 give "".
     */
    private static String getPlace(int place) {
        String placeStr = "";
        switch (place) {
            case 2:
                placeStr = " Thousand ";
                break;
            case 3:
                placeStr = " Million ";
                break;
            case 4:
                placeStr = " Billion ";
                break;
            case 5:
                placeStr = " Trillion ";
                break;
            default:
                break;
        }
        return placeStr ;
    }



}
