package com.syrizo.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetup;
import com.syrizo.common.utils.mail.EmailMessage;
import com.syrizo.common.utils.mail.EmailTransportConfiguration;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

class EmailMessageTest {

    @RegisterExtension
    static GreenMailExtension smtp = new GreenMailExtension(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

    @Test
    void sendsThroughTheConfiguredHost(@TempDir Path dir) throws Exception {
        Path file = Files.writeString(dir.resolve("a.txt"), "附件");
        EmailTransportConfiguration.configure("127.0.0.1");
        new EmailMessage().from("sender@mail.example")
                .to("to@mail.example")
                .cc("cc@mail.example")
                .bcc("bcc@mail.example")
                .withSubject("验证邮件")
                .withBody("验证码为：345678")
                .withAttachment(file.toString())
                .send();

        MimeMessage[] received = smtp.getReceivedMessages();
        // GreenMail stores one copy per recipient, so to, cc and bcc give three messages. Bcc does
        // not appear in the headers, so it is not checked.
        assertEquals(3, received.length);
        MimeMessage mail = received[0];
        assertEquals("验证邮件", mail.getSubject());
        assertEquals("to@mail.example", mail.getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals("cc@mail.example", mail.getRecipients(Message.RecipientType.CC)[0].toString());
        MimeMultipart parts = (MimeMultipart) mail.getContent();
        // Part 0 is the text body and part 1 is the attachment, named after the last segment of
        // the file path.
        assertEquals("验证码为：345678", parts.getBodyPart(0).getContent());
        assertEquals("a.txt", parts.getBodyPart(1).getFileName());
    }

    @Test
    void failedSendIsReported() {
        EmailTransportConfiguration.configure("127.0.0.1");
        // The malformed recipient address must make send fail, and the failure must come out as
        // send's IllegalStateException wrapper.
        assertThrows(IllegalStateException.class, () -> new EmailMessage().from("sender@mail.example")
                .to("bad address@").withSubject("s").withBody("b").send());
    }
}
