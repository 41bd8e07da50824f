/*
 * Game-record reply; is_success is 0 when person_info is null.
 */
package com.lorvelix.game.data;

import com.lorvelix.network.http.data.result.WerewolfDetail;

public class ActionPersonInfo extends  Action {

    public WerewolfDetail.GameData person_info;
    public int is_success;

}
