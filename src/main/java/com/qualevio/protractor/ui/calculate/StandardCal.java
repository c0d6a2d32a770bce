/*
 * Calculator screen that keeps the typed expression in a StringBuilder. Keys pass through addKey,
 * which keeps the text well formed: no leading operator, no two operators in a row and at most one
 * decimal point in a number. calculate drops a trailing operator, evaluates the text with
 * BigDecimal, shows the rounded result and takes it over as the new input, and showResult decides
 * what the next key does to it.
 */
package com.qualevio.protractor.ui.calculate;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qualevio.protractor.BaseActivity;
import com.qualevio.protractor.R;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Standard calculator. The upper line shows the input, the lower one the result; x and / bind
 * before + and -, so 12+3x2 gives 18.
 */
public class StandardCal extends BaseActivity implements View.OnClickListener {

    private static final String OPERATORS = "+-×÷";
    /**
     * The keys that add a character, in the order of KEYS.
     */
    private static final int[] KEY_IDS = {R.id.cal_0, R.id.cal_1, R.id.cal_2, R.id.cal_3, R.id.cal_4,
            R.id.cal_5, R.id.cal_6, R.id.cal_7, R.id.cal_8, R.id.cal_9, R.id.cal_point,
            R.id.cal_add, R.id.cal_sub, R.id.cal_mul, R.id.cal_div};
    /**
     * KEYS.charAt(i) is the character typed by KEY_IDS[i]: index 10 is the point and 11 to 14 are
     * the four operators, so both arrays must change together.
     */
    private static final String KEYS = "0123456789." + OPERATORS;

    private TextView cal_input, cal_result;
    private final StringBuilder input = new StringBuilder();
    /**
     * True after =: a digit then starts a new input, an operator goes on from the result.
     */
    private boolean showResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calculate_layout);
        ((TextView) findViewById(R.id.top_title)).setText(R.string.cal_title);
        cal_input = findViewById(R.id.cal_input);
        cal_result = findViewById(R.id.cal_result);
        for (int id : KEY_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.cal_equal).setOnClickListener(this);
        findViewById(R.id.cal_clear).setOnClickListener(this);
        findViewById(R.id.cal_del).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cal_equal) {
            calculate();
            return;
        }
        if (id == R.id.cal_clear) {
            input.setLength(0);
            // Clear empties the input and resets the result line to 0.
            cal_result.setText("0");
        } else if (id == R.id.cal_del) {
            if (input.length() > 0) {
                // Delete also works on a result taken over as input, removing its last character.
                input.deleteCharAt(input.length() - 1);
            }
        } else {
            for (int i = 0; i < KEY_IDS.length; i++) {
                if (KEY_IDS[i] == id) {
                    addKey(KEYS.charAt(i));
                }
            }
        }
        // showResult is cleared only after addKey has read it, so the first key after = still sees
        // it set.
        showResult = false;
        cal_input.setText(input);
    }

    private void addKey(char key) {
        int last = input.length() - 1;
        if (OPERATORS.indexOf(key) >= 0) {
            // No operator before the first number; a second operator in a row replaces the first.
            if (last < 0) {
                return;
            }
            if (OPERATORS.indexOf(input.charAt(last)) >= 0) {
                // For example "5+" followed by × gives "5×".
                input.deleteCharAt(last);
            }
            input.append(key);
            return;
        }
        // A digit or point after = starts over; an operator has already returned above, so it goes
        // on from the result.
        if (showResult) {
            input.setLength(0);
        }
        if (key == '.') {
            // The current number is the text after the last operator; a point already in it blocks
            // another, and an empty number gets a leading 0, so "5+" then . gives "5+0.".
            String number = input.substring(lastOperator(input) + 1);
            if (number.contains(".")) {
                return;
            }
            if (number.isEmpty()) {
                input.append('0');
            }
        }
        input.append(key);
    }

    /**
     * Index of the last operator in text, -1 when there is none. A '-' at index 0 is the sign of a
     * negative result, not an operator.
     */
    private static int lastOperator(CharSequence text) {
        // Stops before index 0, so a negative result such as "-3.5" counts as one number and a
        // second point is refused.
        for (int i = text.length() - 1; i > 0; i--) {
            if (OPERATORS.indexOf(text.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }

    private void calculate() {
        if (input.length() == 0) {
            return;
        }
        if (OPERATORS.indexOf(input.charAt(input.length() - 1)) >= 0) {
            // A trailing operator is dropped, so "5+" evaluates as 5.
            input.deleteCharAt(input.length() - 1);
        }
        // Checked again because a lone "-", left after deleting the digits of a negative result,
        // is removed above and leaves nothing.
        if (input.length() == 0) {
            return;
        }
        cal_input.setText(input + "=");
        try {
            // Only the result is rounded to the ten places shown.
            String result = evaluate(input.toString()).setScale(10, RoundingMode.HALF_UP)
                    .stripTrailingZeros().toPlainString();
            // 1÷3 shows 0.3333333333, and 2.50 shows 2.5 after the trailing zeros go.
            cal_result.setText(result);
            // toPlainString keeps exponent notation out of the input: 100 strips to 1E+2, whose
            // '+' would later be read as an operator, but is stored as "100".
            input.replace(0, input.length(), result);
        } catch (ArithmeticException e) {
            // Division by zero.
            cal_result.setText(R.string.cal_error);
            // After an error the input is empty, so the next key starts a fresh expression and an
            // operator is ignored.
            input.setLength(0);
        }
        showResult = true;
    }

    /**
     * Sums the terms; each term multiplies and divides its numbers from left to right.
     */
    private static BigDecimal evaluate(String text) {
        // term holds the running product of the current term and total the sum of finished terms;
        // + and - close a term, × and ÷ extend it.
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal term = null;
        char operator = '+';
        int start = 0;
        // i runs one past the end so the last number is read too. Tracing "2×3-4÷8": term 2, then
        // 6; at '-' total becomes 6 and term -4; at the end term is -0.5, giving 5.5.
        for (int i = 1; i <= text.length(); i++) {
            // Starting at 1 leaves a sign at index 0 as part of the first number.
            if (i < text.length() && OPERATORS.indexOf(text.charAt(i)) < 0) {
                continue;
            }
            BigDecimal number = new BigDecimal(text.substring(start, i));
            switch (operator) {
                case '×':
                    term = term.multiply(number);
                    break;
                case '÷':
                    // DECIMAL128 keeps 34 significant digits, so quotients without an end, like
                    // 1÷3, do not throw; a zero divisor still throws ArithmeticException, which
                    // calculate catches.
                    term = term.divide(number, MathContext.DECIMAL128);
                    break;
                default:
                    if (term != null) {
                        total = total.add(term);
                    }
                    // A minus starts a negated term, so subtraction becomes the adding of a
                    // negative number.
                    term = operator == '-' ? number.negate() : number;
                    break;
            }
            if (i < text.length()) {
                operator = text.charAt(i);
            }
            start = i + 1;
        }
        return total.add(term);
    }
}
