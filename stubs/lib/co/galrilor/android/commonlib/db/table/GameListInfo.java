// Stand-in for the maker's common library (not served): one game of the lottery's game list.
package co.galrilor.android.commonlib.db.table;

public class GameListInfo {
    public String tag;
    public String game_id;
    public String js_tag;
    public String game_name;
    public String yearid;
}
