/*
 * Stand-in for the app's data API, for this machine only: a small working replacement that
 * computes every reply from the request. It listens on 127.0.0.1 at the port of the system
 * property malmanac.api, the same setting that points the app at it. Tests start it in-process;
 * it also starts alone (see README). The appkey is the API's own account and is not checked.
 */
package stub;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiStub {
    public static final String BASE = System.getProperty("malmanac.api", "http://127.0.0.1:18090");
    /** API requests served since the start: lets a test see that none was sent. */
    public static final AtomicInteger requests = new AtomicInteger();

    private static final String[] NAMES = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};
    private static final String[] RANGES = {"3-21~4-19", "4-20~5-20", "5-21~6-21", "6-22~7-22", "7-23~8-22", "8-23~9-22",
            "9-23~10-23", "10-24~11-22", "11-23~12-21", "12-22~1-19", "1-20~2-18", "2-19~3-20"};
    private static final String[] COLORS = {"红色", "橙色", "黄色", "绿色", "蓝色", "紫色", "白色", "金色"};
    private static final String[] PRESUMMARIES = {"心情舒畅，做事顺手。", "宜静不宜动，稳中求进。", "贵人相助，机会增多。", "小有波折，耐心应对。"};
    private static final String[] TEXTS = {"运势平稳，按部就班即可。", "机会较多，宜主动争取。", "压力稍大，注意调节心态。", "收获可期，保持耐心。", "起伏较大，凡事三思。"};

    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stub API server on " + BASE);
    }

    public static void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), URI.create(BASE).getPort()), 0);
        server.createContext("/", ApiStub::handle);
        server.start();
    }

    public static void stop() {
        server.stop(0);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.startsWith("/pic/")) {
            Path file = Paths.get("stubs", "pics", path.substring(5));
            if (!Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            requests.incrementAndGet();
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            try {
                Object result = answer(path, form);
                reply.put("status", 0);
                reply.put("msg", "ok");
                reply.put("result", result);
            } catch (RuntimeException e) {
                reply.put("status", 201);
                reply.put("msg", String.valueOf(e.getMessage()));
            }
            body = json(reply).getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Object answer(String path, Map<String, String> form) {
        switch (path) {
            case "/dream/search":
                return dreams(form.getOrDefault("keyword", ""), Integer.parseInt(form.get("pagenum")), Integer.parseInt(form.get("pagesize")));
            case "/huangli/date":
                return almanac(LocalDate.of(Integer.parseInt(form.get("year")), Integer.parseInt(form.get("month")), Integer.parseInt(form.get("day"))));
            case "/astro/all":
                List<Object> all = new ArrayList<>();
                for (int id = 1; id <= 12; id++) {
                    all.add(map("astroid", id, "astroname", NAMES[id - 1], "date", RANGES[id - 1], "pic", BASE + "/pic/" + id + ".png"));
                }
                return all;
            case "/astro/fortune":
                return fortune(Integer.parseInt(form.get("astroid")), LocalDate.parse(form.get("date")));
            default:
                throw new IllegalArgumentException("未知接口：" + path);
        }
    }

    /** The entries of stubs/dreams.txt (name TAB content) whose name holds the keyword, one page of them. */
    private static List<Object> dreams(String keyword, int pagenum, int pagesize) {
        List<Object> found = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get("stubs", "dreams.txt"), UTF_8)) {
                String[] entry = line.split("\t", 2);
                if (entry.length == 2 && entry[0].contains(keyword)) {
                    found.add(map("name", entry[0], "content", entry[1]));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage());
        }
        int from = Math.max(0, (pagenum - 1) * pagesize);
        if (from >= found.size()) {
            throw new IllegalArgumentException("没有信息");
        }
        return found.subList(from, Math.min(found.size(), from + pagesize));
    }

    private static Map<String, Object> almanac(LocalDate date) {
        Lunar lunar = Solar.fromYmd(date.getYear(), date.getMonthValue(), date.getDayOfMonth()).getLunar();
        Solar solar = lunar.getSolar();
        return map("year", date.getYear(), "month", date.getMonthValue(), "day", date.getDayOfMonth(),
                "yangli", solar.toYmd(), "nongli", lunar.toString(), "star", solar.getXingZuo() + "座",
                "taishen", lunar.getDayPositionTai(), "wuxing", lunar.getDayNaYin(), "chong", lunar.getChongDesc(),
                "sha", lunar.getSha(), "shengxiao", lunar.getYearShengXiao(), "jiri", lunar.getZhiXing() + "日",
                "zhiri", lunar.getDayTianShen(), "xiongshen", String.join(" ", lunar.getDayXiongSha()),
                "jishenyiqu", String.join(" ", lunar.getDayJiShen()), "caishen", lunar.getDayPositionCaiDesc(),
                "xishen", lunar.getDayPositionXiDesc(), "fushen", lunar.getDayPositionFuDesc(),
                "suici", List.of(lunar.getYearInGanZhi() + "年", lunar.getMonthInGanZhi() + "月", lunar.getDayInGanZhi() + "日"),
                "yi", lunar.getDayYi(), "ji", lunar.getDayJi(),
                "eweek", date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH),
                "emonth", date.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH), "week", solar.getWeekInChinese());
    }

    private static Map<String, Object> fortune(int astroid, LocalDate date) {
        if (astroid < 1 || astroid > 12) {
            throw new IllegalArgumentException("星座ID错误");
        }
        String week = date.with(DayOfWeek.MONDAY) + "~" + date.with(DayOfWeek.SUNDAY);
        return map("astroid", astroid, "astroname", NAMES[astroid - 1],
                "today", day(astroid, date), "tomorrow", day(astroid, date.plusDays(1)),
                "week", section(astroid, week, "money", "career", "love", "health"),
                "month", section(astroid, YearMonth.from(date).toString(), "summary", "money", "career", "love"),
                "year", section(astroid, String.valueOf(date.getYear()), "summary", "money", "career", "love"));
    }

    private static Map<String, Object> day(int astroid, LocalDate date) {
        String key = date.toString();
        Map<String, Object> day = section(astroid, key, "summary", "money", "career", "love", "health");
        day.put("presummary", pick(PRESUMMARIES, astroid, key));
        day.put("star", pick(NAMES, astroid, key + "star"));
        day.put("color", pick(COLORS, astroid, key));
        day.put("number", Math.floorMod(Objects.hash(astroid, key), 9) + 1);
        return day;
    }

    /** A section dated date, each field a text picked by astroid, date and field. */
    private static Map<String, Object> section(int astroid, String date, String... fields) {
        Map<String, Object> section = map("date", date);
        for (String field : fields) {
            section.put(field, pick(TEXTS, astroid, date + field));
        }
        return section;
    }

    /**
     * Every forecast text, colour, lucky star and number in this stub comes from a hash of astroid
     * and key over a few fixed lists, so the same sign and date always get the same reply. The
     * real API sends its own written forecasts instead.
     */
    private static String pick(String[] list, int astroid, String key) {
        return list[Math.floorMod(Objects.hash(astroid, key), list.length)];
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String json(Object value) {
        StringBuilder out = new StringBuilder();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() == 0 ? "{" : ",").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
            }
            return out.length() == 0 ? "{}" : out.append('}').toString();
        }
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                out.append(out.length() == 0 ? "[" : ",").append(json(item));
            }
            return out.length() == 0 ? "[]" : out.append(']').toString();
        }
        if (value instanceof Number) {
            return value.toString();
        }
        return "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
