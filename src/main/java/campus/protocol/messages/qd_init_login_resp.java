package campus.protocol.messages;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class qd_init_login_resp extends Message<qd_init_login_resp, qd_init_login_resp.Builder> {
    public static final ProtoAdapter<qd_init_login_resp> ADAPTER = new ProtoAdapter_qd_init_login_resp();

    private static final long serialVersionUID = 0L;

    public final String server_ram;

    public qd_init_login_resp(String server_ram, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.server_ram = server_ram;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.server_ram = server_ram;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (server_ram != null) builder.append(", server_ram=").append(server_ram);
        return builder.replace(0, 2, "qd_init_login_resp{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<qd_init_login_resp, Builder> {
        public String server_ram;

        public Builder() {
        }

        public Builder server_ram(String server_ram) {
            this.server_ram = server_ram;
            return this;
        }

        @Override
        public qd_init_login_resp build() {
            return new qd_init_login_resp(server_ram, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_qd_init_login_resp extends ProtoAdapter<qd_init_login_resp> {
        ProtoAdapter_qd_init_login_resp() {
            super(FieldEncoding.LENGTH_DELIMITED, qd_init_login_resp.class);
        }

        @Override
        public int encodedSize(qd_init_login_resp value) {
            return (value.server_ram != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.server_ram) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, qd_init_login_resp value) throws IOException {
            if (value.server_ram != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.server_ram);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public qd_init_login_resp decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 2: builder.server_ram(ProtoAdapter.STRING.decode(reader)); break;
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
