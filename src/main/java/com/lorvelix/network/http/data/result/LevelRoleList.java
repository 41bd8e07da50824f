/*
 * Five level thresholds read from the JSON keys "1" to "5", each a min plus an offset.
 * getScoreByCur picks the first threshold sum at or above a score, and getLevelInfo returns the
 * five levels as an ordered, cached list.
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LevelRoleList {

    @SerializedName("1")
    public LevelInfo level1;

    @SerializedName("2")
    public LevelInfo level2;

    @SerializedName("3")
    public LevelInfo level3;

    @SerializedName("4")
    public LevelInfo level4;

    @SerializedName("5")
    public LevelInfo level5;

    public  class LevelInfo{

        public int min;

        public int offset;

    }

    /**
     * Checks the sums in order 1 to 5, so they must ascend to give the next threshold; with level1
     * 0+100 and level2 100+200, cur 150 returns 300. Any value above level4's sum returns level5's
     * sum. A missing key leaves its level null and throws NullPointerException when reached.
     */
    public int getScoreByCur(int cur){
       if (cur <= level1.min + level1.offset){
            return  level1.min + level1.offset;
        } else if (cur <= level2.min + level2.offset) {
            return  level2.min + level2.offset;
        }else if (cur <= level3.min + level3.offset){
            return  level3.min + level3.offset;
        }else if (cur <= level4.min + level4.offset){
            return  level4.min + level4.offset;
        }else{
            return  level5.min + level5.offset;
       }
    }

    /**
     * Built on the first getLevelInfo call and never rebuilt, so it holds the LevelInfo references
     * present at that time.
     */
    private ArrayList<LevelInfo> levelInfo;
    public ArrayList<LevelInfo> getLevelInfo(){
        if(levelInfo==null){
            levelInfo = new ArrayList<LevelInfo>();
            levelInfo.add(level1);
            levelInfo.add(level2);
            levelInfo.add(level3);
            levelInfo.add(level4);
            levelInfo.add(level5);
        }
        return levelInfo;
    }

}
