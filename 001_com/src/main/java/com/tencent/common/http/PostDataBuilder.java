/*
 * Creates post-body buffers and, for a body that carries a file, derives a display file name and a
 * MIME type from content: and file: URIs.
 */
package com.tencent.common.http;

import android.content.Context;
import android.net.Uri;

import com.tencent.common.utils.FileUtils;

public class PostDataBuilder {
    public PostDataBuilder() {
    }

    public static IPostDataBuf create() {
        return new PostDataBufImpl();
    }

    public static String getUriFileName(Context context, String uri) {
        if(context != null && uri != null) {
            uri = Uri.decode(uri);
            if(uri.toLowerCase().startsWith("content:")) {
                String type = null;

                try {
                    type = context.getContentResolver().getType(Uri.parse(uri));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return type == null?"":uri.substring(uri.lastIndexOf("/") + 1) + "." + type.substring(type.lastIndexOf("/") + 1);
            } else {
                return uri.toLowerCase().startsWith("file:")?uri.substring(uri.lastIndexOf("/") + 1):"";
            }
        } else {
            return "";
        }
    }

    /**
     * Unlike getUriFileName, this parses the URI without decoding it first. A resolver exception
     * or any scheme other than content: or file: falls through to "application/octet-stream". A
     * content: URI can still return whatever the resolver gives, including null.
     */
    public static String getUriType(Context context, String uri) {
        if(context != null && uri != null) {
            if(uri.toLowerCase().startsWith("content:")) {
                try {
                    return context.getContentResolver().getType(Uri.parse(uri));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(uri.toLowerCase().startsWith("file:")) {
                ContentType contentType = FileUtils.getContentType(uri);
                return contentType.mType + "/" + contentType.mTypeValue;
            }
        }

        return "application/octet-stream";
    }
}
