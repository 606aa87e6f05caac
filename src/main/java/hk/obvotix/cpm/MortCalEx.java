package hk.obvotix.cpm;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;

/**
 * Mortgage calculator: loan amount, annual interest rate (%) and years give the monthly repayment,
 * in figures and in words.
 */
public class MortCalEx extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mortcalex);
    }

    /**
     * amount x r / (1 - (1 + r)^-n), with r = rate / 1200 and n = years x 12; amount / n at 0 %.
     */
    public static double monthlyRepayment(double amount, double rate, double years) {
        // The rate is a yearly percentage, so dividing by 1200 gives the monthly fraction: 2.5
        // becomes about 0.0020833.
        double r = rate / 1200;
        double n = years * 12;
        // At zero the formula would be 0 / 0. For example, 1,000,000 over 20 years gives 1,000,000
        // / 240 = 4,166.67.
        if (r == 0) {
            return amount / n;
        }
        // Example: 1,000,000 at 2.5 % over 20 years gives 5,299.03 a month.
        return amount * r / (1 - Math.pow(1 + r, -n));
    }

    public void calculate(View view) {
        TextView textResult = findViewById(R.id.textResult);
        TextView textWords = findViewById(R.id.textWords);
        double amount = readNumber(R.id.editTextAmount);
        double rate = readNumber(R.id.editTextRate);
        double years = readNumber(R.id.editTextYears);
        // Written as a negation, so NaN fails too. The -1 from an empty or unreadable field fails
        // every check.
        if (!(amount > 0 && rate >= 0 && years > 0)) {
            textResult.setText("請輸入貸款金額、年利率及年期");
            textWords.setText("");
            return;
        }
        double repayment = monthlyRepayment(amount, rate, years);
        textResult.setText("每月供款 $" + new DecimalFormat("#,##0.00").format(repayment));
        textWords.setText(NumberToEngWord.convert(repayment));
    }

    /**
     * The number in the field, or -1 when it is empty or unreadable.
     */
    private double readNumber(int editTextId) {
        // Commas are stripped, so "1,000,000" reads as 1000000.
        String text = ((EditText) findViewById(editTextId)).getText().toString().replace(",", "");
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
