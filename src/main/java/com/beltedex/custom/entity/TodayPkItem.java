/*
 * Holds one ranking row's rank number, nickname, gold, reward, receive value and uid as strings,
 * null until set; none are parsed here.
 */
package com.beltedex.custom.entity;

/** PK 排行的一行 */
public class TodayPkItem {
    private String no, nickname, gold, reward, receive, uid;

    public String getNo() { return no; }
    public void setNo(String no) { this.no = no; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getGold() { return gold; }
    public void setGold(String gold) { this.gold = gold; }
    public String getReward() { return reward; }
    public void setReward(String reward) { this.reward = reward; }
    public String getReceive() { return receive; }
    public void setReceive(String receive) { this.receive = receive; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
}
