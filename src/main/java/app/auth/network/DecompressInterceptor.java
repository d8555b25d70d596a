/*
 * Decodes compressed responses inside the OkHttp chain. After proceeding, a Content-Encoding of
 * gzip, br or deflate (case ignored) with a non-null body is read in full through the matching
 * decoder. The response is then rebuilt with the decoded bytes and the same content type, minus
 * the Content-Encoding and Content-Length headers. Any other encoding, no encoding, or a null body
 * returns the response unchanged.
 */
package app.auth.network;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.GzipSource;
import okio.Okio;
import org.brotli.dec.BrotliInputStream;

/**
 * 数据解压缩
 */
public class DecompressInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        Response originalResponse=chain.proceed(chain.request());

        //这个chain里面包含了request和response，所以你要什么都可以从这里拿
        String contentEncoding = originalResponse.header("Content-Encoding");
        // OkHttp only decompresses by itself when it added Accept-Encoding itself; when a request
        // already carries one, as HeaderInterceptor sets, decoding is left to this interceptor.
        boolean hasGzBody = "gzip".equalsIgnoreCase(contentEncoding);
        if (hasGzBody) {
            //有gzip才做处理
            ResponseBody responseBody = originalResponse.body();
            if (responseBody != null) {
                okio.BufferedSource source = Okio.buffer(new GzipSource(responseBody.source()));
                //构建获取到压缩流的body2
                ResponseBody body2 = ResponseBody.create(originalResponse.body().contentType(), source.readByteArray());

                Headers.Builder builderHeader = originalResponse.headers().newBuilder();
                // Both headers describe the compressed bytes; a stale Content-Length would not
                // match the decoded size.
                builderHeader.removeAll("Content-Encoding");
                builderHeader.removeAll("Content-Length");

                //需要新的header信息
                Headers newHeader = builderHeader.build();

                Response.Builder builder = originalResponse.newBuilder();
                builder.headers(newHeader);
                builder.body(body2);
                builder.request(originalResponse.request());
                Response realResponse = builder.build();
                return realResponse;
            }
        }else if("br".equalsIgnoreCase(originalResponse.header("Content-Encoding"))) {
            //body不为空的时候才做处理
            if (originalResponse.body() != null) {
                //构建获取到压缩流的body
                InputStream inDecoder =new BrotliInputStream(originalResponse.body().source().inputStream());
                ResponseBody body2 = ResponseBody.create(originalResponse.body().contentType(), Okio.buffer(Okio.source(inDecoder)).readByteArray());
                Headers.Builder builderHeader = originalResponse.headers().newBuilder();

                builderHeader.removeAll("Content-Encoding");
                builderHeader.removeAll("Content-Length");
                Headers newHeader = builderHeader.build();

                Response.Builder builder = originalResponse.newBuilder();
                builder.headers(newHeader);
                builder.body(body2);
                builder.request(originalResponse.request());
                Response realResponse = builder.build();
                return realResponse;
            } else {
                return originalResponse;
            }
        }else if("deflate".equalsIgnoreCase(originalResponse.header("Content-Encoding"))) {
            if (originalResponse.body() != null) {
                //构建获取到压缩流的body
                Inflater def = new Inflater();
                InputStream inDecoder =new InflaterInputStream(originalResponse.body().source().inputStream(),def);
                ResponseBody body2 = ResponseBody.create(originalResponse.body().contentType(), Okio.buffer(Okio.source(inDecoder)).readByteArray());
                // end() releases the Inflater's native memory once the body has been fully read.
                def.end();
                Headers.Builder builderHeader = originalResponse.headers().newBuilder();
                builderHeader.removeAll("Content-Encoding");
                builderHeader.removeAll("Content-Length");

                Headers newHeader = builderHeader.build();

                Response.Builder builder = originalResponse.newBuilder();
                builder.headers(newHeader);
                builder.body(body2);
                builder.request(originalResponse.request());
                Response realResponse = builder.build();
                return realResponse;
            }else {
                return originalResponse;
            }
        }


        // Reached for gzip with a null body and for every encoding not handled above.
        return originalResponse;
    }
}
