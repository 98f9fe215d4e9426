/*
 * Immutable value pairing a directory name and file extension with one byte of data, all set in
 * the constructor and only read back through getters.
 */
package ch.hamilton.arcair.device;

public class LAFileType
{
    private final String directoryName;
    private final String extension;
    private final byte   data;

    public LAFileType(String directoryName, String extension, byte data)
    {
        this.directoryName = directoryName;
        this.extension = extension;
        this.data = data;
    }

    public String getDirectoryName()
    {
        return directoryName;
    }

    public String getExtension()
    {
        return extension;
    }

    public byte getData()
    {
        return data;
    }
}
