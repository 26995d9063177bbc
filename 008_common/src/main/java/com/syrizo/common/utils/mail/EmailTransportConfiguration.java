package com.syrizo.common.utils.mail;

/**
 * The SMTP server that EmailMessage sends through; set once before sending.
 */
public class EmailTransportConfiguration {

    private static final int SMTP_PORT = 25;

    private static String smtpServer;

    private EmailTransportConfiguration() {
    }

    public static void configure(String smtpServer) {
        EmailTransportConfiguration.smtpServer = smtpServer;
    }

    static String getSmtpServer() {
        return smtpServer;
    }

    static int getSmtpPort() {
        return SMTP_PORT;
    }
}
