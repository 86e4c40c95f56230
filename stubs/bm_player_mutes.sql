-- Stand-in for the ban plug-in's mutes table: only the column that MySql.isMuted reads.
CREATE TABLE IF NOT EXISTS bm_player_mutes (
	player_id BINARY(16) NOT NULL
);
