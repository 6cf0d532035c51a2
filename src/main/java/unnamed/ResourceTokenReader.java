package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

// ResourceTokenReader: read tokens and integers from a package resource file.
// Whitespace is defined to be 32, 13, 10, 9, 0.

public final class ResourceTokenReader {

	// input stream
	private InputStreamReader reader;
	
	// token reading state
	private StringBuffer      buffer     = new StringBuffer();
	/**
	 * Set once the stream ends; after that, every readToken call throws EOFException.
	 */
	private boolean           endReached = false;
	
	// line number
	private int lineCount = 1;

	// top of input stream (left after each readToken() call)
	private int    current;


	// constructor
	public ResourceTokenReader(String path) {
		// The lookup runs on String's class, so the path resolves the way
		// Class.getResourceAsStream does for that class, and a leading slash makes it absolute.
		this( path.getClass().getResourceAsStream(path) );
	}

	// private constructor
	private ResourceTokenReader(InputStream stream) {
		// An IOException here is only printed, which leaves the reader in a partly set up state.
		try {
			reader = new InputStreamReader(stream, "UTF-8");

			// move to first character
			// ignore the Byte Order Mark character (65279)
			while (	(current = reader.read()) == 32 
			    ||  current == 13 
			    ||  current == 10 
			    || 	current == 9 
				||  current == 0
				||  current == 65279 ) {
  			    // update line count
				if (current == 13) {lineCount++;}
			}

		} catch (IOException e) { e.printStackTrace(); }
	}


	// read a single whitespace-delimited token
	public final String readToken() throws IOException {
		// throw an EOFException if the end has already been reached
		if (!endReached) {
			// prepare the string buffer
			buffer.delete(0, buffer.length());

			// Only the carriage return (13) increases lineCount, so a file using bare newlines
			// (10) keeps the count at 1.
			try {
				// move to start of token
				while (  current == 32 || current == 13
				      || current == 10 || current == 9  || current == 0 ) {
					// update line count
					if (current == 13) {lineCount++;}

					// read the next character
					current = reader.read();
				}

				// read token
				do {
					// add current character
					if (current != 0) {
						// Null characters inside a token are dropped, but they do not end it.
						buffer.append((char) current);
					}

					// read the next character
					current = reader.read();
				} while ( !( current == -1 || current == 32 || current == 13 
				          || current == 9 ) );

				// The last token is returned as normal even when it ends at end of stream; the
				// next call throws.
				if (current == -1) {
					// adjust endReached state
					endReached = true;
				}
				else {
					// move to start of next token
					while ( current == 32  || current == 13
				      || current == 10 || current == 9  || current == 0 ) {
						// update line count
						if (current == 13) {lineCount++;}
	
						// read the next character
						current = reader.read();
					}
				}
			} catch (IOException e) {
				// rethrow IOExceptions
				throw e;
			}

			// return string representation
			return buffer.toString();
		} else {
			// throw an EOFException if the end has already been reached
			throw new EOFException();
		}
	}


	// read and parse an integer from a resource
	public final int readInt() throws NumberFormatException, IOException {
		// Throws NumberFormatException when the token is not a decimal int.
		return Integer.parseInt( readToken() );
	}

}
