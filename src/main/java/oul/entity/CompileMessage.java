package oul.entity;

/*
 * A class to hold a compile message.
 * A compile message consists of a location, a compile status and a message.
 */
public class CompileMessage {
	private String location;
	private boolean isCompiled;
	private String message;

	/**
	 * Constructor of a compile message
	 * 
	 * @param location
	 *            The location of the compile message
	 * @param isCompiled
	 *            Did the compilation succeed ?
	 * @param message
	 *            Additional information about the compilation status
	 */
	public CompileMessage(String location, boolean isCompiled, String message) {
		this.location = location;
		this.isCompiled = isCompiled;
		this.message = message;
	}

	public boolean isCompiled() {
		return this.isCompiled;
	}
	
	/**
	 * Prepends, so applying inner names first and outer names last gives "outer -> inner ->
	 * original".
	 */
	public void setRootLocation(String rootLocation){
		this.location = rootLocation + " -> " + this.location;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("");
		// Compiled messages print as an empty string, so only errors appear in a list's output.
		if (!this.isCompiled) {
			sb.append("Compile error in " + this.location + ":\n");
			sb.append(this.message + "\n");
		}
		return sb.toString();
	}

}
