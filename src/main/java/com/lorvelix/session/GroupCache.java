/*
 * Keeps a static, thread-safe map of groups keyed by the decimal string of their id, filled from
 * GroupRequest calls. getGroup and getGroupMember answer from the map when they can. Otherwise
 * they fetch the group and then its members in sequence, caching the group before the member
 * request starts. loadGroupList swaps in a whole new map, carrying over member lists already
 * loaded. Results arrive through Callback2, either synchronously on a cache hit or later from the
 * network callback.
 */
package com.lorvelix.session;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.network.http.data.GroupRequest;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.network.http.data.result.GroupListResult;
import com.lorvelix.network.http.data.result.GroupMember;
import com.lorvelix.network.http.data.result.GroupMemberListResult;
import com.lorvelix.network.http.data.result.GroupResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class GroupCache {

	/**
	 * Keys are String.valueOf(groupId), so group 42 is stored under "42". The field is reassigned
	 * by loadGroupList, which drops groups missing from the latest list.
	 */
	private static ConcurrentHashMap<String, Group> groupMap = new ConcurrentHashMap<>();

	public static void cacheGroup(Group g) {
		if (g != null) {
			groupMap.put(String.valueOf(g.groupId), g);
		}
	}

	public static Group getCachedGroup(long groupId) {
		return groupMap.get(String.valueOf(groupId));
	}

	/**
	 * A null or empty members list is ignored even with reset true, so an empty answer never
	 * clears existing members. Reset clears before appending; otherwise the new members go after
	 * the existing ones and duplicates are kept.
	 */
	public static void setGroupMembers(Group g, ArrayList<GroupMember> members, boolean reset) {
		if (g == null || members == null || members.size() == 0) {
			return;
		}
		if (g.members == null) {
			g.members = new ArrayList<>();
		}
		if (reset) {
			g.members.clear();
		}
		g.members.addAll(members);
	}

	/**
	 * Delivers one member of a group by jid: onGet with the member, onGet(null) when the fetched
	 * list has no such jid, or onFail on request errors. A cache hit calls back before this method
	 * returns.
	 */
	public static void getGroupMember(final long groupId, final String memberJid, final Callback2<GroupMember> callback2) {
		final Group g = getCachedGroup(groupId);
		if(g != null) {
			// findMember already calls onGet on a hit, so returning here is what prevents a second
			// callback.
			if (g.members != null && findMember(memberJid, callback2, g)) {
				return;
			}
			new GroupRequest().getGroupMembers(groupId, new NetCallback<GroupMemberListResult, String>() {
				@Override
				public void onFailed(String errorInfo) {
					handleError(errorInfo);
				}

				@Override
				public void onSuccess(GroupMemberListResult result) {
					handleMemberListResult(result);
				}

				public void handleMemberListResult(GroupMemberListResult result) {
					if (result != null && result.list != null) {
						// Replaces the cached group's members with the fresh list, then searches
						// again. The update is posted to groupUpdateHandler whether or not the jid
						// was found.
						setGroupMembers(g, (ArrayList<GroupMember>) result.list, true);
						boolean find = g.members != null && findMember(memberJid, callback2, g);
						if (!find) {
							callback2.onGet(null);
						}
						ProtocolHandlers.getInstance().groupUpdateHandler.post(g);
					} else {
						callback2.onFail(null);
					}
				}

				public void handleError(String errorInfo) {
					callback2.onFail(errorInfo);
				}
			});
		} else {
			new GroupRequest().getGroup(groupId, new NetCallback<GroupResult, String>() {
				@Override
				public void onFailed(String errorInfo) {
					handleError(errorInfo);
				}

				@Override
				public void onSuccess(GroupResult result) {
					handleGroupResult(result);
				}

				public void handleGroupResult(final GroupResult result) {
					if (result != null) {
						// Caches the fetched group before requesting its members, so a later call
						// finds it in the map even if the member request fails.
						groupMap.put(String.valueOf(groupId), result.info);
						new GroupRequest().getGroupMembers(groupId, new NetCallback<GroupMemberListResult, String>() {
							@Override
							public void onFailed(String errorInfo) {
								handleError(errorInfo);
							}

							@Override
							public void onSuccess(GroupMemberListResult result1) {
								handleMemberListResult(result1);
							}

							public void handleMemberListResult(GroupMemberListResult result1) {
								if (result1 != null && result1.list != null) {
									Group g = result.info;
									setGroupMembers(g, (ArrayList<GroupMember>) result1.list, true);
									GroupMember member = null;
									if (g.members != null)
									for (GroupMember groupMember : g.members) {
										if (groupMember.jid.equals(memberJid)) {
											member = groupMember;
											break;
										}
									}
									callback2.onGet(member);
									ProtocolHandlers.getInstance().groupUpdateHandler.post(g);
								} else {
									callback2.onFail(null);
								}
							}

							public void handleError(String errorInfo) {
								callback2.onFail(errorInfo);
							}
						});
					} else {
						callback2.onFail(null);
					}
				}

				public void handleError(String errorInfo) {
					callback2.onFail(errorInfo);
				}
			});
		}
	}

	/**
	 * Requires g.members to be non-null. On a match it calls onGet itself and returns true, so
	 * callers must not call back again.
	 */
	private static boolean findMember(String memberJid, Callback2<GroupMember> callback2, Group g) {
		for (GroupMember gm : g.members) {
			if (gm.jid.equals(memberJid)) {
				callback2.onGet(gm);
				return true;
			}
		}
		return false;
	}

	/**
	 * Same three paths as getGroupMember, with three differences: the member list is assigned by
	 * reference rather than merged, no update is posted, and failures are reported as onFail(null)
	 * without the request's message.
	 */
	public static void getGroup(final long groupId, final Callback2<Group> callback2){
		final Group g = getCachedGroup(groupId);
		if(g != null && g.members != null) {
			callback2.onGet(g);
		} else if (g != null) {
			new GroupRequest().getGroupMembers(groupId, new NetCallback<GroupMemberListResult, String>() {
				@Override
				public void onFailed(String errorInfo) {
					handleError(errorInfo);
				}

				@Override
				public void onSuccess(GroupMemberListResult result) {
					handleMemberListResult(result);
				}

				public void handleMemberListResult(GroupMemberListResult result) {
					if (result != null && result.list != null) {
						g.members = result.list;
						callback2.onGet(g);
					} else {
						callback2.onFail(null);
					}
				}

				public void handleError(String errorInfo) {
					callback2.onFail(null);
				}
			});
		} else {
			new GroupRequest().getGroup(groupId, new NetCallback<GroupResult, String>() {
				@Override
				public void onFailed(String errorInfo) {
					handleError(errorInfo);
				}

				@Override
				public void onSuccess(GroupResult result) {
					handleGroupResult(result);
				}

				public void handleGroupResult(final GroupResult result) {
					if (result != null) {
						groupMap.put(String.valueOf(groupId), result.info);
						new GroupRequest().getGroupMembers(groupId, new NetCallback<GroupMemberListResult, String>() {
							@Override
							public void onFailed(String errorInfo) {
								handleError(errorInfo);
							}

							@Override
							public void onSuccess(GroupMemberListResult result1) {
								handleMemberListResult(result1);
							}

							public void handleMemberListResult(GroupMemberListResult result1) {
								if (result1 != null && result1.list != null) {
									Group g = result.info;
									g.members = result1.list;
									callback2.onGet(result.info);
								} else {
									callback2.onFail(null);
								}
							}

							public void handleError(String errorInfo) {
								callback2.onFail(null);
							}
						});
					} else {
						callback2.onFail(null);
					}
				}

				public void handleError(String errorInfo) {
					callback2.onFail(null);
				}
			});
		}
	}

	/**
	 * Works on the passed object only and does not touch the map, so the cache sees the new
	 * members only if g is the cached instance. A null g does nothing and never calls back;
	 * callback2 may be null.
	 */
	public static void refreshGroupMembers(final Group g, final Callback2<Group> callback2) {
        if (g != null) {
            new GroupRequest().getGroupMembers(g.groupId, new NetCallback<GroupMemberListResult, String>() {
                @Override
                public void onFailed(String errorInfo) {
                    handleError(errorInfo);
                }

                @Override
                public void onSuccess(GroupMemberListResult result) {
                    handleMemberListResult(result);
                }

                public void handleMemberListResult(GroupMemberListResult glr) {
					if (g.members == null) {
						g.members = new ArrayList<>();
					}
					// A null response keeps the current members, yet onGet is still called with
					// the group.
					if (glr != null && glr.list != null) {
						g.members.clear();
						g.members.addAll(glr.list);
					}
					if (callback2 != null) {
						callback2.onGet(g);
					}
                }

                public void handleError(String errorInfo) {
					if (callback2 != null) {
						callback2.onFail(errorInfo);
					}
                }
            });
        }
    }

	/**
	 * Rebuilds the cache from the full group list. For example, if group 7 had 20 members loaded
	 * and the new list contains group 7 without members, the new entry reuses that member list. A
	 * cached group 9 absent from the new list is dropped.
	 */
	public static void loadGroupList(final Callback2<List<Group>> callback2) {
		GroupRequest request = new GroupRequest();
		request.getGroupList(new NetCallback<GroupListResult, String>() {
			@Override
			public void onFailed(String errorInfo) {
				handleError(errorInfo);
			}

			@Override
			public void onSuccess(GroupListResult result) {
				handleListResult(result);
			}

            public void handleListResult(GroupListResult result) {
                if (result != null && result.list != null) {
                    ConcurrentHashMap<String, Group> newMap = new ConcurrentHashMap<>();
                    for (Group g : result.list) {
                        newMap.put(String.valueOf(g.groupId), g);
                        Group oldGroup = groupMap.get(String.valueOf(g.groupId));
                        if (oldGroup != null && oldGroup.members != null) {
                            g.members = oldGroup.members;
                        }
                    }
                    // The old map is replaced only after the new one is complete, and only for a
                    // non-null list; on failure the cache stays as it was.
                    groupMap = newMap;
                    callback2.onGet(result.list);
                } else {
                    callback2.onFail(null);
                }
            }

            public void handleError(String errorInfo) {
                callback2.onFail(errorInfo);
            }
        });
	}

	/**
	 * onGet may receive null (getGroupMember uses it for a missing member), and onFail may receive
	 * a null message.
	 */
	public static interface Callback2<T> {

		public void onGet(T result);

		public void onFail(String err);
	}


}
