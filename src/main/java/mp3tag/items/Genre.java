/*
 * Builds one Genre for each entry of mp3agic's ID3v1 genre table when the class loads, using the
 * entry's index as its id. Lookups by exact name, and a case-insensitive alphabetical copy for
 * display, are both served from that one list.
 */
package mp3tag.items;

import com.mpatric.mp3agic.ID3v1Genres;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * An ID3v1 genre: its number and name as mp3agic lists them.
 */
public class Genre {

    private static final List<Genre> GENRES = new ArrayList<>();

    static {
        for (int i = 0; i < ID3v1Genres.GENRES.length; i++) {
            GENRES.add(new Genre(i, ID3v1Genres.GENRES[i]));
        }
    }

    private final int id;
    private final String name;

    private Genre(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    /**
     * Case-sensitive exact match; returns null when no genre has this name, and also for a null
     * argument.
     */
    public static Genre getGenreByName(String name) {
        return GENRES.stream().filter(genre -> genre.name.equals(name)).findFirst().orElse(null);
    }

    public static List<Genre> getSortedGenres() {
        List<Genre> sorted = new ArrayList<>(GENRES);
        sorted.sort(Comparator.comparing(Genre::getName, String.CASE_INSENSITIVE_ORDER));
        return sorted;
    }
}
