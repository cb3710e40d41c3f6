/*
 * Reads a tagged block from the end of the installed APK file once, when the singleton is built,
 * and keeps the validity flag and the embedded text for isValid and getCommentContent. The
 * constructor finds the block from its trailing tag and length byte, then checkCommentFormat and
 * readRealComment verify and extract it. Any read error or mismatch leaves the manager invalid
 * with an empty comment.
 */
package com.valrovan.sdk.logic;

import android.content.Context;

import com.valrovan.sdk.util.AndroidUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 负责解析apk的comment中是否合法并且获取变量内容
 * 合法的格式为`\0@ln{comment}`，其后跟内容长度字节和"@ln"标识
 */
public class CommentManager {

    private static final String TAG = "CommentManager";

    /**
     * Expected as the last three bytes of the file, compared after those bytes are decoded with
     * the platform default charset.
     */
    public static final String COMMENT_TAG = "@ln";

    private boolean mCommentValid = false;
    private String mRealComment = "";

    private static CommentManager sInstance = null;

    /**
     * The first call's context decides which file is parsed; later calls return the same instance
     * whatever context they pass.
     */
    public static CommentManager getsInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CommentManager(context);
        }
        return sInstance;
    }

    /**
     * 私有构造器,解析apkComment,并且将结果放在成员变量中
     */
    private CommentManager(Context context) {
        if (AndroidUtil.getSourceDir(context) == null) {
            return;
        }
        RandomAccessFile randomAccessFile = null;
        try {
            File launchFile = new File(AndroidUtil.getSourceDir(context));
            randomAccessFile = new RandomAccessFile(launchFile, "r");
            //文件末尾格式为: \0@ln{comment}<内容长度>@ln
            //读取3个字节--->判断是不是@ln--->判断comment标签是否合法
            byte[] headBytes = new byte[3];//标识
            long comment_tag_length = 3;//标识长度
            randomAccessFile.seek(randomAccessFile.length() - comment_tag_length);//指向倒数3的位置
            randomAccessFile.readFully(headBytes);//读取3个字节
            String head_tag = new String(headBytes);
            if (!COMMENT_TAG.equals(head_tag)) {
                mCommentValid = false;//检查comment标签是否有效
                return;
            }
            //读取内容长度
            randomAccessFile.seek(randomAccessFile.length() - comment_tag_length - 1);
            // The length byte sits just before the trailing tag and is read as a signed byte.
            byte comment_content_length = randomAccessFile.readByte();
            // The block adds 10 fixed bytes to the content, so 6 content bytes give a 16-byte
            // block.
            byte[] commentContentBytes = new byte[5 + comment_content_length + 1 + 1 + 3];//\0@ln{ + 内容 + } + 长度字节 + @ln
            randomAccessFile.seek(randomAccessFile.length() - commentContentBytes.length);
            randomAccessFile.readFully(commentContentBytes);
            // Reads the byte two positions before the block, which checkCommentFormat requires to
            // equal the block size. In the ZIP layout of an APK that position is the low byte of
            // the archive comment length, so the block must be the whole archive comment.
            randomAccessFile.seek(randomAccessFile.length() - commentContentBytes.length - 2);
            byte endByte = randomAccessFile.readByte();
            if (checkCommentFormat(commentContentBytes, endByte)) {
                mRealComment = readRealComment(commentContentBytes, comment_content_length);
                mCommentValid = true;//解析成功
            } else {
                mCommentValid = false;//解析失败
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any I/O failure, including a file shorter than the block so the seek offset goes
            // negative, marks the comment invalid.
            mCommentValid = false;//解析失败
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

    /**
     * 校验comment的格式及长度
     */
    private boolean checkCommentFormat(byte[] bytes, int comment_length) {
        /**\0@ln{comment}<长度>@ln**/
        boolean lengthValid = (bytes.length == comment_length);//确定总的长度有效
        // The checks are chained, so each one runs only while all earlier ones passed.
        boolean header_valid = lengthValid;
        header_valid = header_valid && bytes[0] == 0;//\0--存在
        header_valid = header_valid && bytes[1] == '@';//@ln--存在
        header_valid = header_valid && bytes[2] == 'l';//@ln--存在
        header_valid = header_valid && bytes[3] == 'n';//@ln--存在
        header_valid = header_valid && bytes[4] == '{';//@ln{--存在
        // The closing brace is 5 bytes from the end, before the length byte and tag. For a 16-byte
        // block that is index 11, just after the 6 content bytes at indexes 5 to 10.
        header_valid = header_valid && bytes[bytes.length - 3 - 2] == '}';//@ln{}--存在
        return lengthValid && header_valid;
    }

    /**
     * 读取内容
     *
     * @param commentContentBytes:整个字节数组
     * @param comment_content_length:目标区域的长度
     */
    private String readRealComment(byte[] commentContentBytes, int comment_content_length) {
        byte[] contentBytes = new byte[comment_content_length];
        // Content starts at index 5, right after the 5-byte header, and is decoded with the
        // platform default charset.
        System.arraycopy(commentContentBytes, 5, contentBytes, 0, comment_content_length);
        return new String(contentBytes);
    }

    /**
     * 判断是否有效
     */
    public boolean isValid() {
        return mCommentValid;
    }

    /**
     * 获取注释的內容
     */
    public String getCommentContent() {
        return mRealComment;
    }

}
