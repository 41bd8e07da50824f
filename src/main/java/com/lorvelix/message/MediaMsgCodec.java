/*
 * Turns received media bytes into message-content JSON. Each method writes the bytes to a local
 * file named from the row id, wraps that path in a content entity, and returns the entity's
 * toContent() string. The two methods share no state.
 */
package com.lorvelix.message;

import com.lorvelix.entity.QdIMMedia;
import com.lorvelix.message.content.entity.AudioContent;
import com.lorvelix.message.content.entity.ImageContent;
import com.lorvelix.util.AudioRecorderManager;
import com.lorvelix.util.CharUtil;
import com.lorvelix.util.StorageUtils;

/**
 * 为直接读取音频或图片文件进行发送提供编码功能
 */
public class MediaMsgCodec {

    /**
     * 图片编码
     *
     * @param media_msg 包括图片数据与附加信息的编码数据
     * @param rowId 数据库标识
     * @return 消息实体的Json字符串，无附加信息时为null
     */
    public static String encodeMedia(byte[] media_msg, String rowId) {
        QdIMMedia qdMedia = new QdIMMedia(media_msg);
        // When isExtraBytesEmpty() is true, no file is written and the caller gets null instead of
        // content.
        if (qdMedia.isExtraBytesEmpty()) {
            return null;
        } else {
            String dirPath = StorageUtils.getDir(1);
            String picPath = CharUtil.toFileName(rowId);
            StorageUtils.writeFile(dirPath, picPath, qdMedia.data);
            return new ImageContent(dirPath + picPath, qdMedia.json).toContent();
        }
    }

    /**
     * 音频编码
     *
     * @param audio_msg 音频数据
     * @param rowId 数据库标识
     * @return 消息实体的Json字符串
     */
    public static String encodeBytes(byte[] audio_msg, String rowId) {
        String filename = CharUtil.toFileName(rowId);
        String path = AudioRecorderManager.saveAudio(filename, audio_msg);
        // The duration is read back from the saved file, so saveAudio must run first.
        int audio_length = AudioRecorderManager.getDuration(path);
        return new AudioContent(path, audio_length).toContent();
    }

}
