/*
 * A plain bean with a no-argument constructor and a getter and setter per field, which the example
 * maps to and from documents; toString gives the printed form.
 */
package com.valreno.gemongo.example;

/**
 * User - the example's mapped class (property-mapping "user" in config/MongoDB-Config.xml)
 * 
 */
public class User {

	private String name;
	private int age;

	public User() {
	}

	public User(String name, int age) {
		this.name = name;
		this.age = age;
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

	public String toString() {
		return "User(" + name + ", " + age + ")";
	}
}
