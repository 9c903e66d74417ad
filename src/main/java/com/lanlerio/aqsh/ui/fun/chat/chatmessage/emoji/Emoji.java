/*
 * Turns emoji text in chat messages into inline drawables, and turns emoji codes into brace
 * tokens. The three static lists are indexed in step: the i-th entry of emojiTokens, imageTags and
 * resourceCodes names the same emoji, and getEmojiList uses the same order. resourceCodes stays
 * empty until loadResourceCodes fills it from string resources. Both converters loop over its
 * size, so they change nothing before that call. setEmojiText escapes a message, swaps codes or
 * tokens for img tags, then lets Html.fromHtml load each tag's drawable; toEmojiTokens maps raw
 * codes to tokens.
 */
package com.lanlerio.aqsh.ui.fun.chat.chatmessage.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class Emoji {
    /**
     * One picker entry built by create, holding the drawable id and the code and label strings
     * read from their resource ids.
     */
    public int resId;
    public String code;
    public String label;
	/**
	 * Emoji strings read from resources at runtime, in the same order as emojiTokens and
	 * imageTags; the loops in setEmojiText and toEmojiTokens take their count from this list.
	 */
	private static final List<String> resourceCodes = new ArrayList<String>();
	/**
	 * Fixed brace tokens; htmlEncode leaves their characters alone, so setEmojiText can match them
	 * in the escaped text as they stand.
	 */
	private static final List<String> emojiTokens = new ArrayList<String>();
	/**
	 * Each tag puts the drawable resource id, as a decimal number, in src; the ImageGetter in
	 * setEmojiText parses it back into an id.
	 */
	private static final List<String> imageTags = new ArrayList<String>();
	static {
		//表情名称
		emojiTokens.add("{KX}");
		emojiTokens.add("{S}");
		emojiTokens.add("{WX}");
		emojiTokens.add("{K}");
		emojiTokens.add("{MMD}");
		emojiTokens.add("{ZY}");
		emojiTokens.add("{WA}");
		emojiTokens.add("{Y}");
		emojiTokens.add("{MH}");
		emojiTokens.add("{DK}");
		emojiTokens.add("{NG}");
		emojiTokens.add("{TST}");
		emojiTokens.add("{GM}");
		emojiTokens.add("{SQ}");
		emojiTokens.add("{WY}");
		emojiTokens.add("{WL}");
		emojiTokens.add("{FH}");
		emojiTokens.add("{OT}");
		
		//表情图片(drawable资源id)
		imageTags.add("<img src=\"" + R.drawable.chat_ic_emoji_kx + "\" />");
		imageTags.add("<img src=\"" + R.drawable.chat_ic_emoji_se + "\" />");
		imageTags.add("<img src=\"" + R.drawable.chat_ic_emoji_wx + "\" />");
		imageTags.add("<img src=\"" + R.drawable.chat_ic_emoji_ku + "\" />");
		imageTags.add("<img src=\"" + R.drawable.chat_ic_emoji_mmd + "\" />");
		imageTags.add("<img src=\"" + R.drawable.chat_ic_emoji_zy + "\" />");
		imageTags.add("<img src=\"" + R.drawable.chat_ic_emoji_wa + "\" />");
		imageTags.add("<img src=\"" + R.drawable.chat_ic_emoji_yun + "\" />");
		imageTags.add("<img src=\"" + R.drawable.chat_ic_emoji_mh + "\" />");
		imageTags.add("<img src=\"" + R.drawable.chat_ic_emoji_dk + "\" />");
		imageTags.add("<img src=\"" + R.drawable.chat_ic_emoji_ng + "\" />");
		imageTags.add("<img src=\"" + R.drawable.chat_ic_emoji_tst + "\" />");
		imageTags.add("<img src=\"" + R.drawable.chat_ic_emoji_gm + "\" />");
		imageTags.add("<img src=\"" + R.drawable.chat_ic_emoji_sq + "\" />");
		imageTags.add("<img src=\"" + R.drawable.chat_ic_emoji_wy + "\" />");
		imageTags.add("<img src=\"" + R.drawable.chat_ic_emoji_wl + "\" />");
		imageTags.add("<img src=\"" + R.drawable.chat_ic_emoji_fh + "\" />");
		imageTags.add("<img src=\"" + R.drawable.chat_ic_emoji_ot + "\" />");
	}

    private static Emoji create(Context context, int resId, int labelId, int codeId) {
		Emoji emoji = new Emoji();
        emoji.resId=resId;
        emoji.label = context.getString(labelId);
        emoji.code = context.getString(codeId);
		return emoji;
	}

	public static void setEmojiText(String content, final Context context,
			TextView txt) {

		boolean resourcesToken = true;
		boolean resourcesCode = true;
		int size = resourceCodes.size();

		// Escaping the user text first means its own angle brackets, ampersands and quotes are
		// shown as text by fromHtml; after this, the only markup is the img tags added below.
		content = TextUtils.htmlEncode(content);

		for (int i = 0; i < size; i++) {
			// The code is escaped the same way because it must be found inside content that is
			// already escaped.
			String encodedCode = TextUtils.htmlEncode(resourceCodes.get(i));
			boolean resourceCode = content.contains(encodedCode);//表情包文本编码
			boolean resourceToken = content.contains(emojiTokens.get(i));//表情包token
			if(resourceCode) {
				// Only the first emoji whose code is found gets a space before and after its tag;
				// later ones get only a trailing space. Each replace covers every occurrence of
				// that code.
				if (resourcesToken) {
					resourcesToken = false;
					//将表情包文本编码转化成表情包图片文本
					content = content.replace(encodedCode,
							" " + imageTags.get(i) + " ");
				} else
				{
					//将表情包文本编码转化成表情包图片文本
					content = content.replace(encodedCode, imageTags.get(i) + " ");
				}
			}
			// Tokens are handled the same way with their own first-match flag; for "hi{S}" with no
			// earlier token hit, this gives "hi <img src="N" /> " where N is the drawable id.
			if(resourceToken)
			{
				if (resourcesCode) {
					resourcesCode = false;
					//将表情包token转化成表情包图片文本
					content = content.replace(emojiTokens.get(i),
							" " + imageTags.get(i) + " ");
				} else
				{
					//将表情包token转化成表情包图片文本
					content = content.replace(emojiTokens.get(i), imageTags.get(i) + " ");
				}
			}

        }

		CharSequence csText = Html.fromHtml(content, new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				try {
					// source is the src value written into imageTags, so parseInt recovers the
					// drawable id; a non-numeric src throws and is logged below.
					int rId = Integer.parseInt(source);
					// 表情包图片
					drawable = context.getResources().getDrawable(rId);
					// A drawable's bounds are empty by default, so without setting them to the
					// intrinsic size the image would take up no space in the text.
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				} catch (Exception e) {
					LogHelper.debug("Alder e = " + e.toString());
					// Returning null gives up on this one tag instead of letting the exception
					// stop the whole conversion.
					return null;
				}

				return drawable;
			}
		}, null);

		txt.setText(csText);
		// LinkMovementMethod lets the TextView pass clicks on to clickable spans in the rendered
		// text.
		txt.setMovementMethod(LinkMovementMethod.getInstance());
	}

    /**
     * Replaces every raw, unescaped emoji code with its brace token, one emoji at a time in list
     * order; text with no codes comes back unchanged.
     */
    public static String toEmojiTokens(String content) {
		LogHelper.debug("Alder 转化表情包之前的content = " + content);
		int size = resourceCodes.size();
		for (int i = 0; i < size; i++) {
			if(content.contains(resourceCodes.get(i)))
			{
				//将表情包文本编码转化成表情包token
				content = content.replace(resourceCodes.get(i), emojiTokens.get(i));
			}
		}
		LogHelper.debug("Alder 转化表情包之后的content = " + content);
		return content;
    }

	/**
	 * True only when the whole message equals one loaded code; null, empty, or text mixed with a
	 * code gives false.
	 */
	public static boolean isEmojiCode(String message) {
		return !TextUtils.isEmpty(message) && resourceCodes.contains(message);
	}

    /**
     * Builds a new list of 18 entries on each call, in the same order as the static lists.
     */
    public static List<Emoji> getEmojiList(Context context) {
        List<Emoji> emojiList = new ArrayList<Emoji>();
		emojiList.add(create(context, R.drawable.chat_ic_emoji_kx, R.string.chat_emoji_kx,R.string.chat_emoji_kx_code));
        emojiList.add(create(context, R.drawable.chat_ic_emoji_se, R.string.chat_emoji_se,R.string.chat_emoji_se_code));
        emojiList.add(create(context, R.drawable.chat_ic_emoji_wx, R.string.chat_emoji_wx,R.string.chat_emoji_wx_code));
        emojiList.add(create(context, R.drawable.chat_ic_emoji_ku, R.string.chat_emoji_ku,R.string.chat_emoji_ku_code));
        emojiList.add(create(context, R.drawable.chat_ic_emoji_mmd, R.string.chat_emoji_mmd,R.string.chat_emoji_mmd_code));
        emojiList.add(create(context, R.drawable.chat_ic_emoji_zy, R.string.chat_emoji_zy,R.string.chat_emoji_zy_code));
        emojiList.add(create(context, R.drawable.chat_ic_emoji_wa, R.string.chat_emoji_wa,R.string.chat_emoji_wa_code));
        emojiList.add(create(context, R.drawable.chat_ic_emoji_yun, R.string.chat_emoji_yun,R.string.chat_emoji_yun_code));
        emojiList.add(create(context, R.drawable.chat_ic_emoji_mh, R.string.chat_emoji_mh,R.string.chat_emoji_mh_code));
        emojiList.add(create(context, R.drawable.chat_ic_emoji_dk, R.string.chat_emoji_dk,R.string.chat_emoji_dk_code));
        emojiList.add(create(context, R.drawable.chat_ic_emoji_ng, R.string.chat_emoji_ng,R.string.chat_emoji_ng_code));
        emojiList.add(create(context, R.drawable.chat_ic_emoji_tst, R.string.chat_emoji_tst,R.string.chat_emoji_tst_code));
        emojiList.add(create(context, R.drawable.chat_ic_emoji_gm, R.string.chat_emoji_gm,R.string.chat_emoji_gm_code));
        emojiList.add(create(context, R.drawable.chat_ic_emoji_sq, R.string.chat_emoji_sq,R.string.chat_emoji_sq_code));
        emojiList.add(create(context, R.drawable.chat_ic_emoji_wy, R.string.chat_emoji_wy,R.string.chat_emoji_wy_code));
        emojiList.add(create(context, R.drawable.chat_ic_emoji_wl, R.string.chat_emoji_wl,R.string.chat_emoji_wl_code));
        emojiList.add(create(context, R.drawable.chat_ic_emoji_fh, R.string.chat_emoji_fh,R.string.chat_emoji_fh_code));
        emojiList.add(create(context, R.drawable.chat_ic_emoji_ot, R.string.chat_emoji_ot,R.string.chat_emoji_ot_code));
		return emojiList;
    }

	//表情包文本编码
	public static void loadResourceCodes(Context context){

		// Clearing first makes repeat calls replace the list instead of adding duplicates; these
		// are the same string ids that getEmojiList uses as labels.
		resourceCodes.clear();
		resourceCodes.add(context.getString(R.string.chat_emoji_kx));
		resourceCodes.add(context.getString(R.string.chat_emoji_se));
		resourceCodes.add(context.getString(R.string.chat_emoji_wx));
		resourceCodes.add(context.getString(R.string.chat_emoji_ku));
		resourceCodes.add(context.getString(R.string.chat_emoji_mmd));
		resourceCodes.add(context.getString(R.string.chat_emoji_zy));
		resourceCodes.add(context.getString(R.string.chat_emoji_wa));
		resourceCodes.add(context.getString(R.string.chat_emoji_yun));
		resourceCodes.add(context.getString(R.string.chat_emoji_mh));
		resourceCodes.add(context.getString(R.string.chat_emoji_dk));
		resourceCodes.add(context.getString(R.string.chat_emoji_ng));
		resourceCodes.add(context.getString(R.string.chat_emoji_tst));
		resourceCodes.add(context.getString(R.string.chat_emoji_gm));
		resourceCodes.add(context.getString(R.string.chat_emoji_sq));
		resourceCodes.add(context.getString(R.string.chat_emoji_wy));
		resourceCodes.add(context.getString(R.string.chat_emoji_wl));
		resourceCodes.add(context.getString(R.string.chat_emoji_fh));
		resourceCodes.add(context.getString(R.string.chat_emoji_ot));

	}
}
