package campus.protocol.messages;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class qd_response extends Message<qd_response, qd_response.Builder> {
    public static final ProtoAdapter<qd_response> ADAPTER = new ProtoAdapter_qd_response();

    private static final long serialVersionUID = 0L;

    public final qd_init_login_resp qd_init_login;

    public final qd_login_resp qd_login;

    public final qd_update_user_resp qd_update_user;

    public final qd_deliver_message_resp qd_deliver_message;

    public final qd_get_messages_resp qd_get_messages;

    public final qd_service_resp qd_service;

    public final qd_get_service_messages_resp qd_get_service_messages;

    public final qd_message_notify qd_message_notify;

    public qd_response(qd_init_login_resp qd_init_login, qd_login_resp qd_login, qd_update_user_resp qd_update_user, qd_deliver_message_resp qd_deliver_message, qd_get_messages_resp qd_get_messages, qd_service_resp qd_service, qd_get_service_messages_resp qd_get_service_messages, qd_message_notify qd_message_notify, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.qd_init_login = qd_init_login;
        this.qd_login = qd_login;
        this.qd_update_user = qd_update_user;
        this.qd_deliver_message = qd_deliver_message;
        this.qd_get_messages = qd_get_messages;
        this.qd_service = qd_service;
        this.qd_get_service_messages = qd_get_service_messages;
        this.qd_message_notify = qd_message_notify;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.qd_init_login = qd_init_login;
        builder.qd_login = qd_login;
        builder.qd_update_user = qd_update_user;
        builder.qd_deliver_message = qd_deliver_message;
        builder.qd_get_messages = qd_get_messages;
        builder.qd_service = qd_service;
        builder.qd_get_service_messages = qd_get_service_messages;
        builder.qd_message_notify = qd_message_notify;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (qd_init_login != null) builder.append(", qd_init_login=").append(qd_init_login);
        if (qd_login != null) builder.append(", qd_login=").append(qd_login);
        if (qd_update_user != null) builder.append(", qd_update_user=").append(qd_update_user);
        if (qd_deliver_message != null) builder.append(", qd_deliver_message=").append(qd_deliver_message);
        if (qd_get_messages != null) builder.append(", qd_get_messages=").append(qd_get_messages);
        if (qd_service != null) builder.append(", qd_service=").append(qd_service);
        if (qd_get_service_messages != null) builder.append(", qd_get_service_messages=").append(qd_get_service_messages);
        if (qd_message_notify != null) builder.append(", qd_message_notify=").append(qd_message_notify);
        return builder.replace(0, 2, "qd_response{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<qd_response, Builder> {
        public qd_init_login_resp qd_init_login;

        public qd_login_resp qd_login;

        public qd_update_user_resp qd_update_user;

        public qd_deliver_message_resp qd_deliver_message;

        public qd_get_messages_resp qd_get_messages;

        public qd_service_resp qd_service;

        public qd_get_service_messages_resp qd_get_service_messages;

        public qd_message_notify qd_message_notify;

        public Builder() {
        }

        public Builder qd_init_login(qd_init_login_resp qd_init_login) {
            this.qd_init_login = qd_init_login;
            return this;
        }

        public Builder qd_login(qd_login_resp qd_login) {
            this.qd_login = qd_login;
            return this;
        }

        public Builder qd_update_user(qd_update_user_resp qd_update_user) {
            this.qd_update_user = qd_update_user;
            return this;
        }

        public Builder qd_deliver_message(qd_deliver_message_resp qd_deliver_message) {
            this.qd_deliver_message = qd_deliver_message;
            return this;
        }

        public Builder qd_get_messages(qd_get_messages_resp qd_get_messages) {
            this.qd_get_messages = qd_get_messages;
            return this;
        }

        public Builder qd_service(qd_service_resp qd_service) {
            this.qd_service = qd_service;
            return this;
        }

        public Builder qd_get_service_messages(qd_get_service_messages_resp qd_get_service_messages) {
            this.qd_get_service_messages = qd_get_service_messages;
            return this;
        }

        public Builder qd_message_notify(qd_message_notify qd_message_notify) {
            this.qd_message_notify = qd_message_notify;
            return this;
        }

        @Override
        public qd_response build() {
            return new qd_response(qd_init_login, qd_login, qd_update_user, qd_deliver_message, qd_get_messages, qd_service, qd_get_service_messages, qd_message_notify, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_qd_response extends ProtoAdapter<qd_response> {
        ProtoAdapter_qd_response() {
            super(FieldEncoding.LENGTH_DELIMITED, qd_response.class);
        }

        @Override
        public int encodedSize(qd_response value) {
            return (value.qd_init_login != null ? qd_init_login_resp.ADAPTER.encodedSizeWithTag(1, value.qd_init_login) : 0)
                    + (value.qd_login != null ? qd_login_resp.ADAPTER.encodedSizeWithTag(2, value.qd_login) : 0)
                    + (value.qd_update_user != null ? qd_update_user_resp.ADAPTER.encodedSizeWithTag(4, value.qd_update_user) : 0)
                    + (value.qd_deliver_message != null ? qd_deliver_message_resp.ADAPTER.encodedSizeWithTag(6, value.qd_deliver_message) : 0)
                    + (value.qd_get_messages != null ? qd_get_messages_resp.ADAPTER.encodedSizeWithTag(7, value.qd_get_messages) : 0)
                    + (value.qd_service != null ? qd_service_resp.ADAPTER.encodedSizeWithTag(8, value.qd_service) : 0)
                    + (value.qd_get_service_messages != null ? qd_get_service_messages_resp.ADAPTER.encodedSizeWithTag(9, value.qd_get_service_messages) : 0)
                    + (value.qd_message_notify != null ? campus.protocol.messages.qd_message_notify.ADAPTER.encodedSizeWithTag(10, value.qd_message_notify) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, qd_response value) throws IOException {
            if (value.qd_init_login != null) qd_init_login_resp.ADAPTER.encodeWithTag(writer, 1, value.qd_init_login);
            if (value.qd_login != null) qd_login_resp.ADAPTER.encodeWithTag(writer, 2, value.qd_login);
            if (value.qd_update_user != null) qd_update_user_resp.ADAPTER.encodeWithTag(writer, 4, value.qd_update_user);
            if (value.qd_deliver_message != null) qd_deliver_message_resp.ADAPTER.encodeWithTag(writer, 6, value.qd_deliver_message);
            if (value.qd_get_messages != null) qd_get_messages_resp.ADAPTER.encodeWithTag(writer, 7, value.qd_get_messages);
            if (value.qd_service != null) qd_service_resp.ADAPTER.encodeWithTag(writer, 8, value.qd_service);
            if (value.qd_get_service_messages != null) qd_get_service_messages_resp.ADAPTER.encodeWithTag(writer, 9, value.qd_get_service_messages);
            if (value.qd_message_notify != null) campus.protocol.messages.qd_message_notify.ADAPTER.encodeWithTag(writer, 10, value.qd_message_notify);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public qd_response decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.qd_init_login(qd_init_login_resp.ADAPTER.decode(reader)); break;
                    case 2: builder.qd_login(qd_login_resp.ADAPTER.decode(reader)); break;
                    case 4: builder.qd_update_user(qd_update_user_resp.ADAPTER.decode(reader)); break;
                    case 6: builder.qd_deliver_message(qd_deliver_message_resp.ADAPTER.decode(reader)); break;
                    case 7: builder.qd_get_messages(qd_get_messages_resp.ADAPTER.decode(reader)); break;
                    case 8: builder.qd_service(qd_service_resp.ADAPTER.decode(reader)); break;
                    case 9: builder.qd_get_service_messages(qd_get_service_messages_resp.ADAPTER.decode(reader)); break;
                    case 10: builder.qd_message_notify(campus.protocol.messages.qd_message_notify.ADAPTER.decode(reader)); break;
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
