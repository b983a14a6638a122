/*
 * Shows text shortened to the lines that fit, keeping the part after the last newline visible and
 * cutting the part before it at word boundaries with an ellipsis. The unmodified text is kept in
 * fullText. Changes to text, size, padding, maximum lines or line spacing only raise
 * needsEllipsize, and the next onDraw does the work and replaces the displayed text.
 * ignoreTextChange stops that replacement from overwriting fullText. Line counts come from
 * StaticLayouts built with the same paint, width, spacing and HTML conversion as the text that is
 * finally set.
 */
package eu.ixmero.app.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import eu.ixmero.util.AppLog;

public class EllipsizedLastLineTextView extends AppCompatTextView {
    private String ellipsis;
    private String fullText;
    private volatile boolean ignoreTextChange;
    private float lineSpacingExtra;
    private float lineSpacingMultiplier;
    private String lastLinePre;
    private String lastLinePost;
    private int maxLines;
    private volatile boolean needsEllipsize;

    public EllipsizedLastLineTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public EllipsizedLastLineTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.ellipsis = "…";
        this.lastLinePre = "";
        this.lastLinePost = "";
        // fullText is set only if still null, so text that the overridden onTextChanged stored
        // while the superclass constructor ran is kept.
        if (this.fullText == null) this.fullText = "";
        this.lineSpacingMultiplier = 1.0f;
        this.lineSpacingExtra = 0.0f;
        // Built-in ellipsizing is switched off, so only the shortening done in onDraw changes the
        // text.
        super.setEllipsize(null);
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, new int[]{android.R.attr.maxLines});
        // Reads android:maxLines from the XML attributes and defaults to no limit.
        setMaxLines(attributes.getInt(0, Integer.MAX_VALUE));
        attributes.recycle();
    }

    @Override
    public void setMaxLines(int lines) {
        // Acts only on a real change, and raises the flag only when there is text to shorten.
        if (lines != this.maxLines) {
            super.setMaxLines(lines);
            this.maxLines = lines;
            if (this.fullText != null && !this.fullText.isEmpty()) {
                this.needsEllipsize = true;
            }
        }
    }

    @Override
    public int getMaxLines() {
        return this.maxLines;
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        if (this.lineSpacingExtra != add || this.lineSpacingMultiplier != mult) {
            super.setLineSpacing(add, mult);
            this.lineSpacingExtra = add;
            this.lineSpacingMultiplier = mult;
            if (this.fullText != null && !this.fullText.isEmpty()) {
                this.needsEllipsize = true;
            }
        }
    }

    public void setEllipsis(String str) {
        this.ellipsis = str;
    }

    public String getLastLinePre() {
        return this.lastLinePre;
    }

    public void setLastLinePre(String str) {
        this.lastLinePre = str;
    }

    public String getLastLinePost() {
        return this.lastLinePost;
    }

    public void setLastLinePost(String str) {
        this.lastLinePost = str;
    }

    @Override
    public TextUtils.TruncateAt getEllipsize() {
        // Reports MIDDLE to callers even though the built-in ellipsize was cleared in the
        // constructor.
        return TextUtils.TruncateAt.MIDDLE;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(charSequence, start, lengthBefore, lengthAfter);
        // The flag skips only the one change caused by onDraw's own setText, and it is cleared
        // after every callback.
        if (!this.ignoreTextChange) {
            this.fullText = charSequence.toString();
            this.needsEllipsize = true;
        }
        this.ignoreTextChange = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (this.fullText != null && !this.fullText.isEmpty()) {
            this.needsEllipsize = true;
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        if (this.fullText != null && !this.fullText.isEmpty()) {
            this.needsEllipsize = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.needsEllipsize) {
            try {
                // needsEllipsize is cleared before the work starts, so a failing attempt is not
                // repeated on every frame.
                if (this.needsEllipsize) {
                    this.needsEllipsize = false;
                    int availableLines = getAvailableLines();
                    if (this.fullText != null && !this.fullText.isEmpty() && countLines(this.fullText) > availableLines) {
                        String head;
                        String lastLine;
                        // 10 is '\n'. Example: "Kitchen light left\nOn" splits into head "Kitchen
                        // light left" and last line lastLinePre + "On" + lastLinePost.
                        if (this.fullText.lastIndexOf(10) != -1) {
                            head = this.fullText.substring(0, this.fullText.lastIndexOf(10));
                            StringBuilder lastLineBuilder = new StringBuilder();
                            lastLineBuilder.append(this.lastLinePre);
                            lastLineBuilder.append(this.fullText.substring(this.fullText.lastIndexOf(10)).trim());
                            lastLineBuilder.append(this.lastLinePost);
                            lastLine = lastLineBuilder.toString();
                        } else {
                            head = this.fullText;
                            lastLine = "";
                        }
                        // Starts from the full text; each pass cuts head before its last space,
                        // hyphen, comma, period or newline, rebuilds candidate with the ellipsis
                        // and measures again.
                        String candidate = this.fullText;
                        // cut the text before the last line word by word until everything fits
                        while (countLines(candidate) > availableLines) {
                            int cutIndex = org.apache.commons.lang3.StringUtils.lastIndexOfAny(head, " ", "-", ",", ".", "\n");
                            String shortened = cutIndex != -1 ? head.substring(0, cutIndex) : "";
                            // When no break character is left, only the ellipsis and the last line
                            // remain and the loop stops, even if that still does not fit.
                            if (shortened.isEmpty()) {
                                StringBuilder ellipsisOnly = new StringBuilder();
                                ellipsisOnly.append(this.ellipsis);
                                ellipsisOnly.append(" ");
                                ellipsisOnly.append(lastLine);
                                candidate = ellipsisOnly.toString();
                                break;
                            } else if (lastLine.isEmpty()) {
                                StringBuilder withEllipsis = new StringBuilder();
                                withEllipsis.append(shortened);
                                withEllipsis.append(" ");
                                withEllipsis.append(this.ellipsis);
                                candidate = withEllipsis.toString();
                                head = shortened;
                            } else {
                                StringBuilder withLastLine = new StringBuilder();
                                withLastLine.append(shortened);
                                withLastLine.append(" ");
                                withLastLine.append(this.ellipsis);
                                withLastLine.append("\n");
                                withLastLine.append(lastLine);
                                candidate = withLastLine.toString();
                                head = shortened;
                            }
                        }
                        StringBuilder message = new StringBuilder();
                        message.append("Ellipsize: ");
                        message.append(this.fullText.replace("\n", "\\n"));
                        message.append(" (");
                        message.append(countLines(this.fullText));
                        message.append("L) --> ");
                        message.append(candidate.replace("\n", "\\n"));
                        message.append(" (");
                        message.append(availableLines);
                        message.append("L)");
                        this.ignoreTextChange = true;
                        // Newlines become <br> because HTML parsing would otherwise fold them into
                        // spaces; any markup in the text is interpreted as well.
                        setText(Html.fromHtml(candidate.replace("\n", "<br>")));
                    } else if (this.fullText != null && !getText().toString().equals(this.fullText)) {
                        this.ignoreTextChange = true;
                        setText(this.fullText);
                    }
                }
            } catch (Exception e) {
                StringBuilder warning = new StringBuilder();
                warning.append("Ellipsize: ");
                warning.append(e);
                warning.append(" for ");
                warning.append(this.fullText);
                AppLog.warn(warning.toString(), e);
            }
        }
    }

    private int getAvailableLines() {
        Layout emptyLayout = buildLayout("");
        // The lines that fit are the inner height divided by the height of one empty line, capped
        // at maxLines. Example: height 100, padding 10 top and bottom and a 20-pixel line give 4.
        return Math.min(getMaxLines(), ((getHeight() - getPaddingTop()) - getPaddingBottom()) / emptyLayout.getLineBottom(0));
    }

    private int countLines(String str) {
        return buildLayout(str).getLineCount();
    }

    private Layout buildLayout(String str) {
        // Width never goes below 0, so an unmeasured view still gets a layout; the spacing values
        // match those stored by setLineSpacing.
        return new StaticLayout(Html.fromHtml(str.replace("\n", "<br>")), getPaint(), Math.max(0, (getWidth() - getPaddingLeft()) - getPaddingRight()), Layout.Alignment.ALIGN_CENTER, this.lineSpacingMultiplier, this.lineSpacingExtra, false);
    }
}
