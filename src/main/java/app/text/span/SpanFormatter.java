/*
 * Builds styled text: format stores a format string and its arguments, and build runs
 * String.format on them, then marks where each non-null, non-empty argument's text appears in the
 * result with a span drawn bold, without underline or shadow, in the chosen color. The setters
 * return this so calls chain, and format must run before build because String.format fails on a
 * null template. ClickSpan reads the outer color each time it draws, so setColor also affects
 * spans already built once they redraw.
 */
package app.text.span;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SpanFormatter {
    private String template;

    @Nullable
    private Object[] args;
    /**
     * Defaults to 0, a fully transparent ARGB value, until setColor runs.
     */
    private int color;

    private class ClickSpan extends ClickableSpan {

        @Override
        public void onClick(@NonNull View widget) {
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(color);
            ds.setFakeBoldText(true);
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
        }
    }

    private void applySpan(SpannableStringBuilder ssb, String fs, String template, Object arg) {
        if (arg != null) {
            String temp;
            // Arguments whose text is empty or not found in the output get no span; a null
            // argument is skipped above.
            if (!TextUtils.isEmpty(arg.toString()) && fs.contains(arg.toString())) {
                if (template.contains(arg.toString())) {
                    /*
                     * 模板本身也包含参数文本时，逐步比较格式化前后出现的位置
                     * */
                    boolean flag = true;
                    temp = arg.toString();
                    int start = 0;
                    //记录两次索引位置的不同
                    while (flag) {
                        // Stops at the first occurrence whose index differs between output and
                        // template, or when none is left: template "a%sa" with arg "a" gives
                        // output "aaa", which matches at 0, then finds 1 against 3 and stops.
                        int s = fs.indexOf(temp, start);
                        if (s < 0 || s != template.indexOf(temp, start)) {
                            flag = false;
                        }
                        start = s + temp.length();
                    }
                    int s = fs.indexOf(arg.toString());
                    int e = s + arg.toString().length();
                    // Only the first occurrence of the text is spanned; EXCLUSIVE_INCLUSIVE lets
                    // text inserted right after its end join the span.
                    ssb.setSpan(new ClickSpan(), s, e, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    int s = fs.indexOf(arg.toString());
                    int e = s + arg.toString().length();
                    ssb.setSpan(new ClickSpan(), s, e, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        }
    }

    public SpanFormatter setColor(int color) {
        this.color = color;
        return this;
    }


    public Spannable build() {
        String fs = String.format(template, args);
        SpannableStringBuilder ssb = new SpannableStringBuilder(fs);
        if (args != null && args.length > 0) {
            for (Object arg : args) {
                applySpan(ssb, fs, template, arg);
            }
        }
        return ssb;
    }

    public SpanFormatter format(@NonNull String format, Object... args) {
        this.template = format;
        this.args = args;
        return this;
    }
}
