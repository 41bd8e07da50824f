package campus.protocol.messages;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class qd_login_resp extends Message<qd_login_resp, qd_login_resp.Builder> {
    public static final ProtoAdapter<qd_login_resp> ADAPTER = new ProtoAdapter_qd_login_resp();

    private static final long serialVersionUID = 0L;

    public final String session_key;

    public final Long server_time;

    public qd_login_resp(String session_key, Long server_time, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.session_key = session_key;
        this.server_time = server_time;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.session_key = session_key;
        builder.server_time = server_time;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (session_key != null) builder.append(", session_key=").append(session_key);
        if (server_time != null) builder.append(", server_time=").append(server_time);
        return builder.replace(0, 2, "qd_login_resp{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<qd_login_resp, Builder> {
        public String session_key;

        public Long server_time;

        public Builder() {
        }

        public Builder session_key(String session_key) {
            this.session_key = session_key;
            return this;
        }

        public Builder server_time(Long server_time) {
            this.server_time = server_time;
            return this;
        }

        @Override
        public qd_login_resp build() {
            return new qd_login_resp(session_key, server_time, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_qd_login_resp extends ProtoAdapter<qd_login_resp> {
        ProtoAdapter_qd_login_resp() {
            super(FieldEncoding.LENGTH_DELIMITED, qd_login_resp.class);
        }

        @Override
        public int encodedSize(qd_login_resp value) {
            return (value.session_key != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.session_key) : 0)
                    + (value.server_time != null ? ProtoAdapter.UINT64.encodedSizeWithTag(3, value.server_time) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, qd_login_resp value) throws IOException {
            if (value.session_key != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.session_key);
            if (value.server_time != null) ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.server_time);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public qd_login_resp decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 2: builder.session_key(ProtoAdapter.STRING.decode(reader)); break;
                    case 3: builder.server_time(ProtoAdapter.UINT64.decode(reader)); break;
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            return builder.build();
        }
    }
}
