/*
 * Loads emoticon definitions once per process from the asset emoticon/emoji.xml. They are kept as
 * a list, a tag-to-emoticon map and one regex alternation of all tags. These are used to turn tags
 * in text into centered image spans and to shorten text without leaving half a tag. getInstance
 * returns null until it is first called with a non-null context.
 */
package com.lorvelix.happy.ui.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.lorvelix.entity.Emoticon;
import com.lorvelix.util.AssetBitmapLoader;
import com.lorvelix.util.image.AvatarLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class EmojiManager {
	
	// Singleton.
	private static EmojiManager instance = null;
	/**
	 * Stores the application context, so the singleton does not hold on to the caller's context.
	 */
	public static synchronized EmojiManager getInstance(Context context) {
		if (instance == null && context != null) {
			instance = new EmojiManager(context.getApplicationContext());
		}
		return instance;
	}
	private EmojiManager(Context context) {
		this.context = context;
		load();
	}
	
	private Context context;
	public List<Emoticon> emoticons;
	public HashMap<String, Emoticon> emoticonsByTag;
	private Pattern tagPattern;

	/** Returns the number of emojis available. */
	public int getCount() {
		return emoticons != null ? emoticons.size() : 0;
	}
	
	public List<Emoticon> getEmoticons() {
		return this.emoticons;
	}

	/** Returns 'text' with emoticon tags replaced by corresponding images. */
	public CharSequence replaceWithEmoticons(CharSequence text, float size) {
		if (text != null) {
			SpannableStringBuilder hackText = new SpannableStringBuilder(text);
			// Matches come from a pattern built from the map's own tags, so each lookup finds its
			// entry. The bitmap is loaded from emoticon/<parent>/<filename>, scaled to a
			// size-by-size square and spanned over the tag's range; the input text itself is not
			// modified.
			Matcher matcher = tagPattern.matcher(text);
			while (matcher.find()) {
				String tag = matcher.group();
				Emoticon emoticon = emoticonsByTag.get(tag);
				Bitmap bitmap = AssetBitmapLoader.loadBitmap(context, "emoticon/" + emoticon.parent + "/" + emoticon.filename);
				bitmap = AvatarLoader.resize(bitmap, (int)size, (int)size);
				hackText.setSpan(new CenteredImageSpan(context, bitmap, 0), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return hackText;
		}
		return text;
	}
	/**
	 * Removes one character ending at maxLength: either the whole tag that starts at the last '/'
	 * before maxLength, or just the character at maxLength - 1. Text after maxLength is kept.
	 * Example with tag "/smile": body "hi/smile!" and maxLength 8 gives last "/smile", a tag, so
	 * the result is "hi!". If it were not a tag, the result would be "hi/smil!".
	 */
	public String trimPartialEmoticon(String body, int maxLength) {
		// Returned unchanged when maxLength is below 1.
		if (maxLength < 1)
			return body;
		// Clamped so the substring calls stay within the body.
		if (maxLength > body.length())
			maxLength = body.length();
		int firstSlash = body.indexOf("/");
		if (firstSlash != -1 && firstSlash < maxLength) {
			int nextSlash = firstSlash;
			do {
				int tmpNextSlash = body.indexOf("/", nextSlash + 1);
				if (tmpNextSlash == -1 || tmpNextSlash >= maxLength) {
					break;
				} else {
					nextSlash = tmpNextSlash;
				}
			} while (true);
			String last = body.substring(nextSlash, maxLength);
			if (emoticonsByTag.containsKey(last)) {
				return body.substring(0, nextSlash) + body.substring(maxLength, body.length());
			} else {
				return body.substring(0, maxLength - 1) + body.substring(maxLength, body.length());
			}
		}
		return body.substring(0, maxLength - 1) + body.substring(maxLength, body.length());
	}

	private void load() {
		InputStream in = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser saxParser = factory.newSAXParser();
			EmoticonXmlHandler xmlHandler = new EmoticonXmlHandler();
			in = context.getAssets().open("emoticon/emoji.xml");
			saxParser.parse(in, xmlHandler);
			emoticons = xmlHandler.getEmoticons();
			// Builds "(t1|t2|...)" with each tag wrapped in Pattern.quote so regex characters in
			// tags match literally. The trailing '|' is then replaced by ')'.
			StringBuilder regex = new StringBuilder(emoticons.size() * 3);
			regex.append('(');
			emoticonsByTag = new HashMap<String, Emoticon>();
			for (int i = 0; i < emoticons.size(); i++) {
				Emoticon emoticon = emoticons.get(i);
				regex.append(Pattern.quote(emoticon.tag)).append('|');
				emoticonsByTag.put(emoticon.tag, emoticon);
			}
			regex.replace(regex.length() - 1, regex.length(), ")");
			tagPattern = Pattern.compile(regex.toString());
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
