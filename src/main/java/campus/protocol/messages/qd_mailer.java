package campus.protocol.messages;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class qd_mailer extends Message<qd_mailer, qd_mailer.Builder> {
    public static final ProtoAdapter<qd_mailer> ADAPTER = new ProtoAdapter_qd_mailer();

    private static final long serialVersionUID = 0L;

    public final Long mailer_serial;

    public final Integer mailer_type;

    public final String sender_jid;

    public final qd_request request_set;

    public final qd_response response_set;

    public final Integer result_code;

    public qd_mailer(Long mailer_serial, Integer mailer_type, String sender_jid, qd_request request_set, qd_response response_set, Integer result_code, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.mailer_serial = mailer_serial;
        this.mailer_type = mailer_type;
        this.sender_jid = sender_jid;
        this.request_set = request_set;
        this.response_set = response_set;
        this.result_code = result_code;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.mailer_serial = mailer_serial;
        builder.mailer_type = mailer_type;
        builder.sender_jid = sender_jid;
        builder.request_set = request_set;
        builder.response_set = response_set;
        builder.result_code = result_code;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (mailer_serial != null) builder.append(", mailer_serial=").append(mailer_serial);
        if (mailer_type != null) builder.append(", mailer_type=").append(mailer_type);
        if (sender_jid != null) builder.append(", sender_jid=").append(sender_jid);
        if (request_set != null) builder.append(", request_set=").append(request_set);
        if (response_set != null) builder.append(", response_set=").append(response_set);
        if (result_code != null) builder.append(", result_code=").append(result_code);
        return builder.replace(0, 2, "qd_mailer{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<qd_mailer, Builder> {
        public Long mailer_serial;

        public Integer mailer_type;

        public String sender_jid;

        public qd_request request_set;

        public qd_response response_set;

        public Integer result_code;

        public Builder() {
        }

        public Builder mailer_serial(Long mailer_serial) {
            this.mailer_serial = mailer_serial;
            return this;
        }

        public Builder mailer_type(Integer mailer_type) {
            this.mailer_type = mailer_type;
            return this;
        }

        public Builder sender_jid(String sender_jid) {
            this.sender_jid = sender_jid;
            return this;
        }

        public Builder request_set(qd_request request_set) {
            this.request_set = request_set;
            return this;
        }

        public Builder response_set(qd_response response_set) {
            this.response_set = response_set;
            return this;
        }

        public Builder result_code(Integer result_code) {
            this.result_code = result_code;
            return this;
        }

        @Override
        public qd_mailer build() {
            return new qd_mailer(mailer_serial, mailer_type, sender_jid, request_set, response_set, result_code, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_qd_mailer extends ProtoAdapter<qd_mailer> {
        ProtoAdapter_qd_mailer() {
            super(FieldEncoding.LENGTH_DELIMITED, qd_mailer.class);
        }

        @Override
        public int encodedSize(qd_mailer value) {
            return (value.mailer_serial != null ? ProtoAdapter.UINT64.encodedSizeWithTag(1, value.mailer_serial) : 0)
                    + (value.mailer_type != null ? ProtoAdapter.UINT32.encodedSizeWithTag(2, value.mailer_type) : 0)
                    + (value.sender_jid != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.sender_jid) : 0)
                    + (value.request_set != null ? qd_request.ADAPTER.encodedSizeWithTag(4, value.request_set) : 0)
                    + (value.response_set != null ? qd_response.ADAPTER.encodedSizeWithTag(5, value.response_set) : 0)
                    + (value.result_code != null ? ProtoAdapter.UINT32.encodedSizeWithTag(6, value.result_code) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, qd_mailer value) throws IOException {
            if (value.mailer_serial != null) ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.mailer_serial);
            if (value.mailer_type != null) ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.mailer_type);
            if (value.sender_jid != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.sender_jid);
            if (value.request_set != null) qd_request.ADAPTER.encodeWithTag(writer, 4, value.request_set);
            if (value.response_set != null) qd_response.ADAPTER.encodeWithTag(writer, 5, value.response_set);
            if (value.result_code != null) ProtoAdapter.UINT32.encodeWithTag(writer, 6, value.result_code);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public qd_mailer decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.mailer_serial(ProtoAdapter.UINT64.decode(reader)); break;
                    case 2: builder.mailer_type(ProtoAdapter.UINT32.decode(reader)); break;
                    case 3: builder.sender_jid(ProtoAdapter.STRING.decode(reader)); break;
                    case 4: builder.request_set(qd_request.ADAPTER.decode(reader)); break;
                    case 5: builder.response_set(qd_response.ADAPTER.decode(reader)); break;
                    case 6: builder.result_code(ProtoAdapter.UINT32.decode(reader)); break;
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
