// Part of the stand-in for the app's fax backend (see BackendServer): reads its data files
// (prices.csv, products.csv, inbound.csv) from the classpath (backend/...) or from the directory
// named by -Dbackend.data (default stubs/backend).
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

final class DataFiles {
    /** An outbound destination: per-page cost in credits and in dollars. */
    static final class Country {
        String id, prefix, name, abbreviation, price;
        int creditsPerPage;
    }

    /** Something to buy: kind is credits, outbound (subscription) or inbound (fax number). */
    static final class Product {
        String kind, id, price;
        int months, credits;
    }

    /** An inbound state or area of a country where numbers can be had. */
    static final class Area {
        String countryId, code, abbreviation, countryName, setupFee, numberSelection, stateId, stateName, prefix;
    }

    final List<Country> countries = new ArrayList<>();
    final List<Product> products = new ArrayList<>();
    final List<Area> areas = new ArrayList<>();

    static DataFiles load() {
        DataFiles d = new DataFiles();
        for (String[] r : rows("prices.csv")) {
            Country c = new Country();
            c.id = r[0]; c.prefix = r[1]; c.name = r[2]; c.abbreviation = r[3];
            c.creditsPerPage = Integer.parseInt(r[4]); c.price = r[5];
            d.countries.add(c);
        }
        for (String[] r : rows("products.csv")) {
            Product p = new Product();
            p.kind = r[0]; p.id = r[1]; p.price = r[2];
            p.months = Integer.parseInt(r[3]); p.credits = Integer.parseInt(r[4]);
            d.products.add(p);
        }
        for (String[] r : rows("inbound.csv")) {
            Area a = new Area();
            a.countryId = r[0]; a.code = r[1]; a.abbreviation = r[2]; a.countryName = r[3];
            a.setupFee = r[4]; a.numberSelection = r[5]; a.stateId = r[6]; a.stateName = r[7]; a.prefix = r[8];
            d.areas.add(a);
        }
        return d;
    }

    private static List<String[]> rows(String name) {
        String text = read(name);
        List<String[]> out = new ArrayList<>();
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] cells = line.split(",", -1);
            for (int i = 0; i < cells.length; i++) cells[i] = cells[i].trim();
            out.add(cells);
        }
        return out;
    }

    private static String read(String name) {
        try (InputStream in = DataFiles.class.getResourceAsStream("/backend/" + name)) {
            if (in != null) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                in.transferTo(b);
                return b.toString(StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Path p = Paths.get(System.getProperty("backend.data", "stubs/backend"), name);
        try {
            return Files.readString(p, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("backend data file missing: " + p.toAbsolutePath(), e);
        }
    }
}
