/*
 * Runnable example that configures the mail transport with a server host, then builds one message
 * through the fluent builder, sends it and prints a reminder.
 */
package com.syrizo.common.utils.mail;

public class SendEmailExample {

    public static void main(String[] args) {
    	
        String yourAddress = "sender@mail.example";
        EmailTransportConfiguration.configure("smtp.mail.example");

        new EmailMessage().from(yourAddress)
                .to("recipient@mail.example")
                .withSubject("示例验证邮件")
                .withBody("验证码为：345678\r\n你好")
                .send();

        System.out.println("Check your inbox!");

    }
}
