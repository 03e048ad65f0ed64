/*
 * Sends a POST whose body is multipart/form-data, carrying each listed file as an UploadFile part,
 * on top of the session-header request base. When the file list is null or empty, it returns the
 * inherited body, which is the model serialized as JSON. The parts are built in memory: each file
 * is read fully into a byte array and written between boundary lines, ending with a closing
 * delimiter.
 */
package com.bratarel.loginlib.api.request;

import com.android.volley.AuthFailureError;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.request.RequestModel;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class MultipartRequest<T extends ResponseModel> extends SessionIdHeaderRequest {
    /**
     * 字符编码
     */
    private static final String CHARSET = "utf-8";
    /**
     * The same value is used in the Content-Type header and in the body delimiters ("--" before
     * each part, and "--" on both sides at the end), so the two must stay in step.
     */
    private String BOUNDARY = "--------------" ;
    /**
     * 上传文件的Content-Type
     */
    private final String MULTIPART_FORM_DATA = "multipart/form-data";
    private List<File> mListItem;

    /**
     * skipSessionIdHeader is passed straight to the base request; the shorter constructor passes
     * false.
     */
    public MultipartRequest(String url, RequestModel request, Class responseClass, ApiCallback callback, boolean skipSessionIdHeader, List<File> listItem) {
        super(Method.POST, url, request, responseClass, callback, skipSessionIdHeader);
        this.mListItem = listItem;
    }

    public MultipartRequest(String url, RequestModel request, Class responseClass, ApiCallback callback, List<File> listItem) {
        this(url, request, responseClass, callback, false, listItem);
    }

    @Override
    public String getBodyContentType() {
        return MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {

        if (mListItem == null || mListItem.size() == 0) {
            return super.getBody();
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int index = 0;
        int size = mListItem.size();
        File f;
        for (; index < size; index++) {
            f = mListItem.get(index);
            // Null entries are skipped. Each part is a Content-Disposition line with the name
            // UploadFile and the file's name, an octet-stream Content-Type line, a blank line, the
            // raw file bytes and a CRLF.
            if (f != null) {
                StringBuffer file = new StringBuffer().append("--" + BOUNDARY).append("\r\n").append("Content-Disposition: form-data;").append(" name=\"UploadFile").append("\"").append("; filename=\"").append(f.getName()).append("\"").append("\r\n").append("Content-Type: application/octet-stream; charset=" + CHARSET).append("\r\n").append("\r\n");
                try {
                    baos.write(file.toString().getBytes(CHARSET));
                    baos.write(getFileBytes(f));
                    baos.write("\r\n".getBytes(CHARSET));
                } catch (IOException e) {
                    // A write failure is only printed, so the loop goes on with the next file.
                    e.printStackTrace();
                }
            }
        }

        // The closing delimiter adds "--" after the boundary, which ends the multipart body.
        String endLine = "--" + BOUNDARY + "--\r\n" ;
        try {
            baos.write(endLine.toString().getBytes(CHARSET));
        } catch (IOException e) {
            e.printStackTrace();
        }
        DebugLog.d("=====formImage====\n" + baos.toString());
        return baos.toByteArray();
    }

    /**
     * Reads the file in 1 KB chunks into memory. A read error is logged and the bytes read so far
     * are returned, so a missing file yields an empty array.
     */
    private byte[] getFileBytes(File file) {
        if (file == null) {
            return new byte[0];
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        FileInputStream in = null;
        int bufSize = 1024;
        byte[] buffer = new byte[bufSize];
        int len = 0;
        try {
            in = new FileInputStream(file);
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        } catch (Exception e) {
            DebugLog.e(e.getMessage());
        } finally {
            try {
                bos.close();
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                DebugLog.e(e.getMessage());
            }
        }
        return bos.toByteArray();
    }
}
