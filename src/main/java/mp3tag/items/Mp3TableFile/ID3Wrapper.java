package mp3tag.items.Mp3TableFile;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;

/**
 * The ID3v1 and ID3v2 tags of one file; either may be null.
 */
public class ID3Wrapper {

    private final ID3v1 id3v1Tag;
    private final ID3v2 id3v2Tag;

    ID3Wrapper(ID3v1 id3v1Tag, ID3v2 id3v2Tag) {
        this.id3v1Tag = id3v1Tag;
        this.id3v2Tag = id3v2Tag;
    }

    public ID3v1 getId3v1Tag() {
        return id3v1Tag;
    }

    public ID3v2 getId3v2Tag() {
        return id3v2Tag;
    }
}
