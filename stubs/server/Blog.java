/*
 * Serves a notice post list and single post pages from the shared "notice" rows: handle keeps the
 * rows whose category or parent category matches, skips (currentPage − 1) × countPerPage of them
 * (page 2 at 30 per page starts at index 30) and builds the JSON by hand; an unknown path or post
 * number sends nothing and returns false.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement server (stubs/): it stands in for the notice blog on blog.naver.com,
 * which can't be had. GET /PostTitleListAsync.nhn answers the JSON post list that NoticeActivity
 * parses ({"postList":[{"logNo","title" URL-encoded,"addDate","categoryNo","parentCategoryNo"}]}),
 * built from the "notice" rows (logNo,categoryNo,parentCategoryNo,addDate,title,text) and filtered
 * by categoryNo and paged by currentPage/countPerPage; GET /PostView.nhn?logNo= shows one post.
 */
public class Blog {

    static boolean handle(HttpExchange ex, String path) throws IOException {
        Map<String, String> p = Http.params(ex);
        List<String[]> notices = State.get().rows("notice");
        if (path.equals("/PostTitleListAsync.nhn")) {
            String category = p.getOrDefault("categoryNo", "");
            List<String[]> posts = new ArrayList<>();
            for (String[] n : notices) {
                if (category.isEmpty() || category.equals(n[1]) || category.equals(n[2])) {
                    posts.add(n);
                }
            }
            int perPage = Math.max(1, Backend.toInt(p.getOrDefault("countPerPage", "30")));
            int from = Math.max(0, Backend.toInt(p.getOrDefault("currentPage", "1")) - 1) * perPage;
            StringBuilder sb = new StringBuilder("{\"postList\":[");
            for (int i = from; i < Math.min(posts.size(), from + perPage); i++) {
                String[] n = posts.get(i);
                sb.append(i > from ? "," : "")
                        .append("{\"logNo\":\"").append(json(n[0]))
                        .append("\",\"title\":\"").append(URLEncoder.encode(n[4], StandardCharsets.UTF_8))
                        .append("\",\"addDate\":\"").append(json(n[3]))
                        .append("\",\"categoryNo\":\"").append(json(n[1]))
                        .append("\",\"parentCategoryNo\":\"").append(json(n[2])).append("\"}");
            }
            sb.append("],\"countPerPage\":\"").append(perPage).append("\",\"totalCount\":\"").append(posts.size()).append("\"}");
            Http.send(ex, 200, "application/json; charset=UTF-8", sb.toString());
            return true;
        }
        if (path.equals("/PostView.nhn")) {
            String[] n = State.get().row("notice", p.getOrDefault("logNo", ""));
            if (n == null) {
                return false;
            }
            Http.html(ex, "<html><head><meta charset=\"UTF-8\"><title>" + Http.escape(n[4]) + "</title></head><body><h3>"
                    + Http.escape(n[4]) + "</h3><p>" + Http.escape(n[3]) + "</p><p>" + Http.escape(n[5]) + "</p></body></html>");
            return true;
        }
        return false;
    }

    static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
