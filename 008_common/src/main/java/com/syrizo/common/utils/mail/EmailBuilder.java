/*
 * Fluent interface for composing an email: each setter returns the builder so calls can be
 * chained, and send() ends the chain.
 */
package com.syrizo.common.utils.mail;

public interface EmailBuilder {

    EmailBuilder from(String address);

    EmailBuilder to(String... addresses);

    EmailBuilder cc(String... addresses);

    EmailBuilder bcc(String... addresses);

    EmailBuilder withSubject(String subject);

    EmailBuilder withBody(String body);

    EmailBuilder withAttachment(String... filePaths);

    void send();
}
