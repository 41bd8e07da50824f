package com.lorvelix.entity;

/**
 * An entry of BuddyLabel.person.
 */
public class ContactPerson {
}
