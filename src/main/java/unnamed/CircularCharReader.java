package unnamed;

import java.io.IOException;
import java.io.Reader;

/**************************************************
* Extension of Reader class added for peeking
* into the underlying Reader stream. That is, read
* first, then consume.  Useful for parsing text.
***************************************************/

public final class CircularCharReader extends Reader {
	//Backing array.
	private char[] buffer = new char
			[Runtime.getRuntime().freeMemory() > 1000000 ? 16384 : 128];
   
	//Pointer to current char in array to be read
	//next.
	private int readPos = 0;
   
	//Has a backlog occurred with respect to
	//the underlying reader, and how far behind?
	private int available = 0;
   
	//Provide the reader with the character
	//input stream to turn into a circular
	//array.
	private Reader source;
	
	/**
	 * The buffer is 16384 chars if more than 1,000,000 bytes were free at construction, else 128.
	 */
	public CircularCharReader(Reader pSource) {
		source = pSource;
	}
   
	//Fill the provided buffer up to the
	//available length or the length
	//of the cbuf. Advance current position
	//so it doesn't get read again.
	//
	//To be implemented for the abstract class.
	@Override
	public final int read (char[] cbuf, int off, int len)
															throws IOException {
      
		//if available of length is zero,
		//and underlying character stream is empty
		//no more characters!
		if (available == 0 && peek() == -1) {
			// End of stream is reported only when nothing is buffered and the source returns -1.
			len = -1;
		}
		else {
         
			//Set length to smallest of:
			//len,available,or limit of remaining
			//chars just read into the target
			//before array wrap.
			if (len > available) {
				// The copy never wraps. It is capped by the buffered count and by the room left
				// before the array end, so callers may get fewer chars than asked for.
				len = available;
			}
			if (len > buffer.length - readPos) {
				len = buffer.length-readPos;
			}
         
			//Copy characters
			System.arraycopy(buffer,readPos,cbuf,off,len);
			available -= len;
			readPos += len;
         
			//If position wrapped around the end
			//of the array, then it appears in the
			//front.
			if (readPos >= buffer.length) {
				// A read that ends exactly at the array end moves readPos back to 0.
				readPos -= buffer.length;
			}
		}
		return len;
	}
	
	//Consume characters from stream until one
	//of the specified chars is seen on stream.
	public final String readUntilAny(String pChars) throws IOException {
		StringBuffer result = new StringBuffer();
		// Stops before the delimiter and leaves it unread. The result is empty if the next char is
		// a delimiter or the stream has ended.
		while (peek() != -1
				&& pChars.indexOf((char)peek()) == -1) {
			result.append((char)read());
		}
		return result.toString();
	}

	// Consume characters from stream until
	// specified char is seen on stream.
	private String readUntilChar(char chr) throws IOException {
		StringBuffer result = new StringBuffer();
		while(peek() != -1 && (char)peek() != chr) {
			result.append((char)read());
		}
		return result.toString();
	}
	
	//Close the underlying character stream.
	@Override
	public final void close() throws IOException {
		source.close();
	}

	//Consume one character.
	@Override
	public final int read() throws IOException {
		int result = peek();
		if (result != -1) {
			readPos++;
			if (readPos == buffer.length) {readPos = 0;}
			available--;
		}
		return result;
	}

	//Returns character value of next char to be read.
	//Else returns -1 at end of stream.  Reads fill
	//the backing array as far as it allows.
	public final int peek() throws IOException {
		// Refills only when nothing is buffered. The write starts after the unread chars and stops
		// at the array end. Example: length 128, readPos 120, available 0 gives writePos 120 and
		// count 8. A source read of 0 just loops again.
		while(available <= 0) {
			int writePos = (readPos+available) % buffer.length;
			int count = Math.min(
						buffer.length-writePos,buffer.length-available);
			int n = source.read(buffer,writePos,count);
			if (n == -1) {return -1;}
			available += n;
		}
		return (int)buffer
				[readPos + 0 % buffer.length];
	}

	// Consume and return until complete line seen or end of stream.
	// A "\r\n" pair is consumed as a single line break.
	public final String readLine() throws IOException {
		String result;
		if (peek() == -1) {result = null;}
		else {
			result = readUntilAny("\r\n");
			// A lone CR or LF also ends a line. After a CR, one following LF is consumed too, so
			// "\r\n" is a single break.
			if (read()==13 && peek()==10) {read();}
		}
		return result;
	}

	// Consume and return all characters on stream until
	// a character not in the string is seen.
	private String readWhileAny(String pChars) throws IOException {
		StringBuffer result = new StringBuffer();
		while(peek()!=-1
				&& pChars.indexOf((char)peek()) != -1) {
			result.append ((char)read());
		}
		return result.toString();
	}

	// Consume but do not return all characters until
	// a character not in the string is seen.
	private void skipWhileAny(String pChars) throws IOException {
		StringBuffer result = new StringBuffer();
		while(peek()!=-1) {
			if (pChars.indexOf((char)peek())==-1) {
				return;
			}
			else {
				read();
			}
		}
	}
}
