package com.zalrevo.phonenear.android.familysafety.datamodel;

/**
 * Basic class describing an operation on an object of type T.
 */
public class Command<T> {

	/**
	 * The kind of change a Command applies to its data.
	 */
	public static enum CommandType {
		ADD, UPDATE, DELETE;
	}

	private T data;
	private CommandType commandType;

	public Command(T data, CommandType commandType) {
		super();
		this.data = data;
		this.commandType = commandType;
	}

	/**
	 * Return the data object of the command.
	 */
	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	/**
	 * Return the type of the command (ADD, UPDATE, DELETE).
	 */
	public CommandType getType() {
		return commandType;
	}

	public void setType(CommandType commandType) {
		this.commandType = commandType;
	}
}
