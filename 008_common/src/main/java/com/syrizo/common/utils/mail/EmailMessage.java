/*
 * Collects the sender, recipients, subject, body and attachment paths through chained builder
 * calls, then send turns them into one MIME message and hands it to JavaMail. The SMTP host is
 * read from EmailTransportConfiguration when send runs, so configure must be called first, and the
 * port is always that class's fixed 25. Recipient lists and attachments only grow: calling to or
 * withAttachment twice adds to the earlier values. Messaging and file errors reach the caller as
 * IllegalStateException.
 */
package com.syrizo.common.utils.mail;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * A mail built step by step and sent through the SMTP server of EmailTransportConfiguration.
 */
public class EmailMessage implements EmailBuilder {

    private String from;

    private final List<String> to = new ArrayList<>();

    private final List<String> cc = new ArrayList<>();

    private final List<String> bcc = new ArrayList<>();

    private String subject;

    private String body;

    private final List<String> attachments = new ArrayList<>();

    @Override
    public EmailBuilder from(String address) {
        this.from = address;
        return this;
    }

    @Override
    public EmailBuilder to(String... addresses) {
        // List.of rejects null, so a null address fails here with NullPointerException instead of
        // at send.
        to.addAll(List.of(addresses));
        return this;
    }

    @Override
    public EmailBuilder cc(String... addresses) {
        cc.addAll(List.of(addresses));
        return this;
    }

    @Override
    public EmailBuilder bcc(String... addresses) {
        bcc.addAll(List.of(addresses));
        return this;
    }

    @Override
    public EmailBuilder withSubject(String subject) {
        this.subject = subject;
        return this;
    }

    @Override
    public EmailBuilder withBody(String body) {
        this.body = body;
        return this;
    }

    @Override
    public EmailBuilder withAttachment(String... filePaths) {
        attachments.addAll(List.of(filePaths));
        return this;
    }

    @Override
    public void send() {
        Properties props = new Properties();
        props.put("mail.smtp.host", EmailTransportConfiguration.getSmtpServer());
        props.put("mail.smtp.port", String.valueOf(EmailTransportConfiguration.getSmtpPort()));
        // Each send builds a new Session from only these two properties, so no login or TLS
        // setting is given.
        Session session = Session.getInstance(props);
        try {
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(from));
            addRecipients(message, Message.RecipientType.TO, to);
            addRecipients(message, Message.RecipientType.CC, cc);
            addRecipients(message, Message.RecipientType.BCC, bcc);
            message.setSubject(subject, "UTF-8");
            // The text part is added before the attachments, so part 0 is always the body and the
            // files follow in the order they were given.
            MimeMultipart content = new MimeMultipart();
            MimeBodyPart text = new MimeBodyPart();
            text.setText(body, "UTF-8");
            content.addBodyPart(text);
            for (String path : attachments) {
                MimeBodyPart file = new MimeBodyPart();
                // A file that can't be read fails the send, and the error is wrapped in
                // IllegalStateException below.
                file.attachFile(new File(path));
                content.addBodyPart(file);
            }
            message.setContent(content);
            Transport.send(message);
        } catch (MessagingException | IOException e) {
            throw new IllegalStateException("send mail failed", e);
        }
    }

    private static void addRecipients(MimeMessage message, Message.RecipientType type, List<String> addresses)
            throws MessagingException {
        // Each address is parsed on its own. A malformed one throws AddressException, which is a
        // MessagingException that send wraps.
        for (String address : addresses) {
            message.addRecipient(type, new InternetAddress(address));
        }
    }
}
