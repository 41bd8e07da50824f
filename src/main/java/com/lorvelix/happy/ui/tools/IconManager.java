/*
 * Turns icon tags in text into centered image spans. The definitions are parsed once per process
 * from the asset emoticon/icon.xml into a list, a tag map and one quoted regex alternation, the
 * same shape EmojiManager builds from its own XML.
 */
package com.lorvelix.happy.ui.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.lorvelix.entity.Emoticon;
import com.lorvelix.util.AssetBitmapLoader;
import com.lorvelix.util.image.AvatarLoader;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class IconManager {
	
	// Singleton.
	private static IconManager instance = null;
	/**
	 * Returns null until first called with a non-null context. The application context is stored,
	 * not the caller's.
	 */
	public static synchronized IconManager getInstance(Context context) {
		if (instance == null && context != null) {
			instance = new IconManager(context.getApplicationContext());
		}
		return instance;
	}
	private IconManager(Context context) {
		this.context = context;
		load();
	}
	
	private Context context;
	public List<Emoticon> icons;
	public HashMap<String, Emoticon> emoticonsByTag;
	private Pattern tagPattern;

	/** Returns 'text' with icon tags replaced by corresponding images. */
	public CharSequence replaceWithIcons(CharSequence text, float size) {
		if (text != null) {
			SpannableStringBuilder hackText = new SpannableStringBuilder(text);
			// Each match maps to an entry, since the pattern is built from the same tags. Its
			// bitmap from emoticon/<parent>/<filename> is scaled to size and spanned over the tag.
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

	private void load() {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser saxParser = factory.newSAXParser();
			EmoticonXmlHandler xmlHandler = new EmoticonXmlHandler();
			saxParser.parse(context.getAssets().open("emoticon/icon.xml"), xmlHandler);
			icons = xmlHandler.getEmoticons();
			StringBuilder regex = new StringBuilder(icons.size() * 3);
			regex.append('(');
			emoticonsByTag = new HashMap<String, Emoticon>();
			for (int i = 0; i < icons.size(); i++) {
				Emoticon emoticon = icons.get(i);
				// Pattern.quote keeps tag characters literal, and each tag is also indexed for
				// lookup during replacement.
				regex.append(Pattern.quote(emoticon.tag)).append('|');
				emoticonsByTag.put(emoticon.tag, emoticon);
			}
			// Swaps the trailing '|' for ')' to close the alternation group.
			regex.replace(regex.length() - 1, regex.length(), ")");
			tagPattern = Pattern.compile(regex.toString());
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
