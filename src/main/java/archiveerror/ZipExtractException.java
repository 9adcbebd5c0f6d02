package archiveerror;

/** A zip archive that cannot be read or extracted. */
public class ZipExtractException extends Exception {

    public ZipExtractException(String message, Throwable cause) {
        super(message, cause);
    }
}
