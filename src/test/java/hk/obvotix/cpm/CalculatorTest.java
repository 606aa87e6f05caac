/*
 * Robolectric tests for the mortgage calculator screen, the number-to-words conversion and the
 * language setting that feeds the request query. The screen test types into the fields and taps 計算
 * after each change, so every assertion reads what calculate last wrote.
 */
package hk.obvotix.cpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void calculatorGivesTheMonthlyRepaymentInFiguresAndWords() {
        MortCalEx calculator = Robolectric.buildActivity(MortCalEx.class).setup().get();
        type(calculator, R.id.editTextAmount, "1000000");
        type(calculator, R.id.editTextRate, "2.5");
        type(calculator, R.id.editTextYears, "20");
        Ui.withText(calculator.getWindow().getDecorView(), "計算").performClick();
        // 1,000,000 at 2.5 % over 20 years: r = 2.5 / 1200 ≈ 0.0020833 and n = 240 give 5,299.03 a
        // month.
        assertEquals("每月供款 $5,299.03", text(calculator, R.id.textResult));
        assertEquals("Five Thousand Two Hundred Ninety Nine Dollars and Three Cents", text(calculator, R.id.textWords));

        type(calculator, R.id.editTextRate, "0");
        Ui.withText(calculator.getWindow().getDecorView(), "計算").performClick();
        // Rate 0 takes the plain division: 1,000,000 / 240 = 4,166.666..., shown as 4,166.67.
        assertEquals("每月供款 $4,166.67", text(calculator, R.id.textResult));

        type(calculator, R.id.editTextYears, "");
        // An empty years field reads as -1, so the prompt is shown and the words line is cleared.
        Ui.withText(calculator.getWindow().getDecorView(), "計算").performClick();
        assertEquals("請輸入貸款金額、年利率及年期", text(calculator, R.id.textResult));
        assertEquals("", text(calculator, R.id.textWords));
    }

    @Test
    public void numberToEngWordRules() {
        assertEquals("One Dollar", NumberToEngWord.convert(1));
        // Under one dollar only the cents part is returned, with its leading " and".
        assertEquals(" and Fifty Cents", NumberToEngWord.convert(0.5));
        assertEquals("One Million Dollars", NumberToEngWord.convert(1000000));
        assertEquals("Twenty Dollars and One Cent", NumberToEngWord.convert(20.01));
        // 1e16 is expected to give an empty string.
        assertEquals("", NumberToEngWord.convert(1e16));
        assertEquals("Minus One Thousand Five Dollars", NumberToEngWord.convert(-1005));
        // The cents are read whatever the default locale's decimal separator.
        Locale before = Locale.getDefault();
        try {
            // German formatting uses a comma as decimal separator.
            Locale.setDefault(Locale.GERMANY);
            assertEquals("Three Billion Dollars and Twelve Cents", NumberToEngWord.convert(3000000000.12));
        } finally {
            // Restored in finally so later tests keep the original default locale.
            Locale.setDefault(before);
        }
    }

    @Test
    public void languageFeedsTheRequestUrls() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("zh-Hant", Language.getLang(context));
        try {
            Language.setLocale(context, Locale.ENGLISH);
            assertEquals("en", Language.getLang(context));
            // lang is the last query parameter, so the language code ends the string.
            assertTrue(Utils.getDeviceInfoUrl(context).endsWith("&lang=en"));
            Language.setLocale(context, Locale.CHINA);
            assertEquals("zh-Hans", Language.getLang(context));
        } finally {
            // Resets to a Traditional Chinese locale even if an assertion fails, so other tests do
            // not inherit English or Simplified Chinese.
            Language.setLocale(context, new Locale("zh", "TW"));
        }
    }
}
