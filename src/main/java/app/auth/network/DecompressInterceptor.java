package app.auth.network;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import u1913.u3dea;
import u1913.u3f4f;
import u1913.u41e2;
import u1913.u851;
import common.utils.JsonUtils;

/**
 * 数据解压缩
 */
public class DecompressInterceptor implements u3dea {
    /**
     * Runs the request, then decodes a gzip, br or deflate body into a rebuilt response; any other
     * Content-Encoding passes through unchanged.
     */
    @Override
    public u3f4f ߩ(u3dea.u7e9 chain) throws IOException {

        u1913.u419c.u1913.u3e41_2 realChain=(u1913.u419c.u1913.u3e41_2)chain;
        u3f4f originalResponse=realChain.㩑(realChain.㳔);

        //这个chain里面包含了request和response，所以你要什么都可以从这里拿
        String contentEncoding = u3f4f.㮐(originalResponse,"Content-Encoding", null, 2);
        // The header match ignores case, so "GZIP" also takes this branch.
        Boolean hasGzBody = "gzip".equalsIgnoreCase(contentEncoding);
        if (hasGzBody) {
            //有gzip才做处理
            u851 responseBody = originalResponse.ᤓ;
            // With a null body the gzip branch falls through and returns the original response.
            if (responseBody != null) {
                // The whole body is read into memory before body2 is built; the original content
                // type is kept.
                u1870.u20aa source = (u1870.u20aa) JsonUtils.buffer(new u1870.u340b_2(responseBody.ཝ()));
                //构建获取到压缩流的body2
                u851 body2 = u851.㡦(source.㡦(), originalResponse.ᤓ.㦷());

                u41e2.u7e9 builderHeader = originalResponse.㹁.㩑();
                // Both headers describe the encoded bytes, not the decoded body now attached;
                // keeping them would give later readers a wrong length or a second decode.
                builderHeader.ↄ("Content-Encoding");
                builderHeader.ↄ("Content-Length");

                //需要新的header信息
                u41e2 newHeader = builderHeader.ᗽ();

                u3f4f.u7e9 builder = new u3f4f.u7e9(originalResponse);
                builder.ᗽ(newHeader);
                builder.㹁 = body2;
                builder.ↄ(originalResponse.ᗽ);
                u3f4f realResponse = builder.ߩ();
                return (originalResponse = realResponse);
            }
        }else if("br".equalsIgnoreCase(u3f4f.㮐(originalResponse, "Content-Encoding", null, 2))) {
            //body不为空的时候才做处理
            if (originalResponse.ᤓ != null) {
                //构建获取到压缩流的body
                InputStream inDecoder =new u4354.u7e9.u7e9.u41ef(originalResponse.ᤓ.ཝ().㷪());
                u851 body2 = u851.㡦(((u1870.u20aa) JsonUtils.buffer(JsonUtils.source(inDecoder))).㡦(), originalResponse.ᤓ.㦷());
                u41e2.u7e9 builderHeader = originalResponse.㹁.㩑();

                builderHeader.ↄ("Content-Encoding");
                builderHeader.ↄ("Content-Length");
                u41e2 newHeader = builderHeader.ᗽ();

                u3f4f.u7e9 builder = new u3f4f.u7e9(originalResponse);
                builder.ᗽ(newHeader);
                builder.㹁 = body2;
                builder.ↄ(originalResponse.ᗽ);
                u3f4f realResponse = builder.ߩ();
                return (originalResponse = realResponse);
            } else {
                return originalResponse;
            }
        }else if("deflate".equalsIgnoreCase(u3f4f.㮐(originalResponse, "Content-Encoding", null, 2))) {
            if (originalResponse.ᤓ != null) {
                //构建获取到压缩流的body
                Inflater def = new Inflater(true);
                InputStream inDecoder =new InflaterInputStream(originalResponse.ᤓ.ཝ().㷪(),def);
                u851 body2 = u851.㡦(((u1870.u20aa) JsonUtils.buffer(JsonUtils.source(inDecoder))).㡦(), originalResponse.ᤓ.㦷());
                u41e2.u7e9 builderHeader = originalResponse.㹁.㩑();
                builderHeader.ↄ("Content-Encoding");
                builderHeader.ↄ("Content-Length");

                u41e2 newHeader = builderHeader.ᗽ();

                u3f4f.u7e9 builder = new u3f4f.u7e9(originalResponse);
                builder.ᗽ(newHeader);
                builder.㹁 = body2;
                builder.ↄ(originalResponse.ᗽ);
                u3f4f realResponse = builder.ߩ();
                return (originalResponse = realResponse);
            }else {
                return originalResponse;
            }
        }


        return originalResponse;
    }
}
