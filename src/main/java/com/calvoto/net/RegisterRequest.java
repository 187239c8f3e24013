/*
 * Registers the device and returns the user id that the server assigns. buildBody writes a
 * register document with the device token and fixed client details. parseResponse looks for the
 * first register_result element: it returns that element's userid attribute when err_code is one
 * of two accepted codes, and throws ErrCodeException otherwise.
 */
package com.calvoto.net;

import android.util.Xml;

import com.calvoto.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 注册网络请求
 */
public final class RegisterRequest extends BaseRequest {

    public RegisterRequest(RequestCallback callback) {
        super(callback);
    }

    @Override
    public final RequestSpec buildRequest() {
        return new RequestSpec(
                "http://c1.reader-api.example/clientapi/register.php", buildBody());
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
                if ("register_result".equals(node_name)) {
                    // If err_code is absent it is null, which matches neither accepted code, so an
                    // ErrCodeException with "Err_code=null" is thrown.
                    String errcode = parser.getAttributeValue(null, "err_code");
                    if ("0000".equals(errcode) || "0100".equals(errcode)) {
                        // The userid attribute is returned as is and may be null if the element
                        // lacks it.
                        return parser.getAttributeValue(null, "userid");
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
        // Null means the reply had no register_result element.
        return null;
    }

    @Override
    public final String buildBody() {
        // The uuid comes from AppUtils.deviceToken and is inserted as is; version, protocol, type,
        // channel id and builtindl are fixed values.
        return new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<register>")
                .append("<clientinfo uuid=\"" + AppUtils.deviceToken
                        + "\" version=\"" + "1.0.2"
                        + "\" protocol=\"" + "1.0.1" + "\" " + "type=\"" + "android"
                        + "\" channelid=\"" + "10000016"
                        + "\" builtindl=\""
                        + "false" + "\" />")
                .append("  </register>").toString();
    }
}
