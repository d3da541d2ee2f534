/*
 * Runs the library's utils against a small Account of its own and prints each result. It builds
 * the account through its private constructor, prints the field table, reads and then rewrites the
 * private owner field, and calls the private deposit method. It then serializes the account with
 * an object stream and reads it back from a ByteBuffer. Every step works on the same instance, so
 * the copy holds owner "Grace" and balance 150.
 */
package com.melvivik.pearsonlibv2.example;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;

import com.melvivik.pearsonlibv2.utils.GeneralHelpers;
import com.melvivik.pearsonlibv2.utils.ReflectionUtils;

/**
 * A caller of the library: makes a small object of its own and prints what a few of the utils
 * make of it.
 */
public class Example {

    /**
     * Account must be Serializable for the writeObject call below; its constructor and deposit are
     * private, so main reaches them only through ReflectionUtils.
     */
    static class Account implements Serializable {
        private String owner;
        private Integer balance;

        private Account(String owner, Integer balance) {
            this.owner = owner;
            this.balance = balance;
        }

        private Integer deposit(Integer amount) {
            balance += amount;
            return balance;
        }
    }

    public static void main(String[] args) throws Exception {
        System.out.println("generateRandomString: " + GeneralHelpers.generateRandomString("acct-", 8));

        // "Ada" and 100 must line up with the private (String, Integer) constructor for the
        // instance to be built.
        Account account = ReflectionUtils.getInstanceOf(Account.class, "Ada", 100);
        System.out.print("createToString:\n" + ReflectionUtils.createToString(account));

        String owner = ReflectionUtils.getFieldFromObject("owner", account);
        System.out.println("getFieldFromObject owner: " + owner);
        ReflectionUtils.setFieldInObject("owner", account, "Grace");
        System.out.println("after setFieldInObject owner: " + account.owner);

        Integer balance = ReflectionUtils.callMethodOnObject("deposit", account, 50);
        System.out.println("callMethodOnObject deposit(50): " + balance);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(account);
        }
        // The bytes were written after the owner change and the deposit, so the copy carries
        // "Grace" and 150, not the constructor's values.
        Account copy = ReflectionUtils.objectFromBuffer(ByteBuffer.wrap(bytes.toByteArray()));
        System.out.println("objectFromBuffer: " + copy.owner + " " + copy.balance);

        // Compares two separately read Integer objects that both hold 150.
        System.out.println("objectsEqual balances: " + ReflectionUtils.objectsEqual(account.balance, copy.balance));
    }
}
