/*
 * Sends user feedback and reads back the server's verdict. buildBody writes a feedback element
 * with the user id, a fixed channel id and the escaped message text. parseResponse scans for the
 * first feedback element: it returns that element's result attribute when err_code is one of two
 * accepted codes, and throws ErrCodeException otherwise.
 */
package com.calvoto.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.calvoto.util.AppPreferences;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 意见反馈请求
 */
public final class FeedbackRequest extends BaseRequest {

    private Context context;
    /**
     * The feedback text, HTML-encoded into the content attribute by buildBody.
     */
    private String content;

    public FeedbackRequest(Context context, RequestCallback callback,
            String content) {
        super(callback);
        this.context = context;
        this.content = content;
    }

    @Override
    public final RequestSpec buildRequest() {
        return new RequestSpec(
                "http://c1.reader-api.example/clientapi/sendfeedback.php", buildBody());
    }

    @Override
    protected final Object parseResponse(InputStream is) throws ErrCodeException,
            IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        // 给文件解析器输入解析内容
        parser.setInput(is, "UTF-8");
        // 第一次读取
        int event_type = parser.getEventType();
        String node_name = "";
        while (event_type != XmlPullParser.END_DOCUMENT) {
            switch (event_type) {
            case XmlPullParser.START_DOCUMENT:
                break;
            case XmlPullParser.START_TAG:
                node_name = parser.getName();
                if ("feedback".equals(node_name)) {
                    // A null namespace matches the attribute in any namespace; if err_code is
                    // missing, the exception message reads "Err_code=null".
                    String errcode = parser.getAttributeValue(null, "err_code");
                    if ("0000".equals(errcode) || "0100".equals(errcode)) {
                        // Only the first feedback element is examined; its result attribute is
                        // returned as is, or null if absent.
                        return parser.getAttributeValue(null, "result");
                    } else {
                        throw new ErrCodeException("Err_code=" + errcode);
                    }
                }
                break;
            case XmlPullParser.END_TAG:
                break;
            }
            event_type = parser.next();
        }
        is.close();
        // Reached only when no feedback element appears in the reply.
        return null;
    }

    @Override
    public final String buildBody() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sb.append("<feedback>");
        sb.append("<info userid=\"")
                .append(AppPreferences.userId == null ? "0"
                        : AppPreferences.userId).append("\" ");
        // The channel id is a fixed value, sent with every feedback request.
        sb.append("channelid=\"").append("10000016").append("\" ");
        // 用户输入需转义后才能放入XML属性
        sb.append("content=\"").append(content == null ? null : TextUtils.htmlEncode(content)).append("\" />");
        sb.append("  </feedback>");
        return sb.toString();
    }

}
