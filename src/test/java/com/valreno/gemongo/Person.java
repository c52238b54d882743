/*
 * A serializable bean whose no-argument constructor and setters let tests build it from documents,
 * and whose getters let them check what came back.
 */
package com.valreno.gemongo;

import java.io.Serializable;

/**
 * Person - the test settings' mapped class: name and age are mapped, note is not, and the static
 * serialVersionUID has no getter.
 * 
 */
public class Person implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private int age;
	/**
	 * Since note is unmapped, it stays null on a Person read from a document and never reaches a
	 * stored document.
	 */
	private String note;

	public Person() {
	}

	public Person(String name, int age, String note) {
		this.name = name;
		this.age = age;
		this.note = note;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
