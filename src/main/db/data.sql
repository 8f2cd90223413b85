-- The model database (assets/data.jet), made by:
--   sqlite3 src/main/assets/data.jet < src/main/db/data.sql
-- Tables and columns are those DataBaseHelper reads and writes. Paths and commands are
-- relative: the app asks for <address>:<port>/<path>. {username} and {password} are
-- replaced with the camera's; {GeovisionKey}, {NuvicoKey} and {PanasonicKey1} with the
-- session key GetIdKeyUtil gets by logging in. Empty commands are '', never NULL.
-- model_type: 0 IP camera, 10 DVR (OWSP, H.264), 11 cloud (Dropcam).
-- The first brand is the app's brand.

CREATE TABLE tbl_brand (
	id INTEGER PRIMARY KEY,
	name TEXT
);

CREATE TABLE tbl_audio (
	id INTEGER PRIMARY KEY,
	audio_url TEXT DEFAULT '',
	audio_codec INTEGER DEFAULT 0
);

CREATE TABLE tbl_model (
	id INTEGER PRIMARY KEY,
	brand_id INTEGER,
	name TEXT,
	mjpeg TEXT DEFAULT '',
	jpeg TEXT DEFAULT '',
	left TEXT DEFAULT '',
	up TEXT DEFAULT '',
	right TEXT DEFAULT '',
	down TEXT DEFAULT '',
	zoomin TEXT DEFAULT '',
	zoomout TEXT DEFAULT '',
	preset_1 TEXT DEFAULT '',
	preset_2 TEXT DEFAULT '',
	preset_3 TEXT DEFAULT '',
	preset_4 TEXT DEFAULT '',
	preset_5 TEXT DEFAULT '',
	preset_6 TEXT DEFAULT '',
	preset_7 TEXT DEFAULT '',
	preset_8 TEXT DEFAULT '',
	focus_auto TEXT DEFAULT '',
	focus_plus TEXT DEFAULT '',
	focus_minus TEXT DEFAULT '',
	bright_plus TEXT DEFAULT '',
	bright_minus TEXT DEFAULT '',
	light_on TEXT DEFAULT '',
	light_off TEXT DEFAULT '',
	scan_horizontal TEXT DEFAULT '',
	scan_vertical TEXT DEFAULT '',
	audio_id INTEGER DEFAULT 0,
	home TEXT DEFAULT '',
	Custom1 TEXT DEFAULT '',
	Custom2 TEXT DEFAULT '',
	Custom3 TEXT DEFAULT '',
	Custom4 TEXT DEFAULT '',
	Custom5 TEXT DEFAULT '',
	Custom6 TEXT DEFAULT '',
	Custom7 TEXT DEFAULT '',
	Custom8 TEXT DEFAULT '',
	Custom9 TEXT DEFAULT '',
	Custom10 TEXT DEFAULT '',
	Custom1Name TEXT DEFAULT '',
	Custom2Name TEXT DEFAULT '',
	Custom3Name TEXT DEFAULT '',
	Custom4Name TEXT DEFAULT '',
	Custom5Name TEXT DEFAULT '',
	Custom6Name TEXT DEFAULT '',
	Custom7Name TEXT DEFAULT '',
	Custom8Name TEXT DEFAULT '',
	Custom9Name TEXT DEFAULT '',
	Custom10Name TEXT DEFAULT '',
	PrivacyOn TEXT DEFAULT '',
	PrivacyOff TEXT DEFAULT '',
	RebootCam TEXT DEFAULT '',
	AlarmOn TEXT DEFAULT '',
	model_type INTEGER DEFAULT 0,
	streaming_url TEXT DEFAULT ''
);

INSERT INTO tbl_brand VALUES (1, 'Samsung');
INSERT INTO tbl_brand VALUES (2, 'Foscam');
INSERT INTO tbl_brand VALUES (3, 'GeoVision');
INSERT INTO tbl_brand VALUES (4, 'Nuvico');
INSERT INTO tbl_brand VALUES (5, 'Panasonic');

-- audio_codec: 0x0502 G.726 32k, 0x0500 G.726 16k, 0xFF00 ASF
INSERT INTO tbl_audio VALUES (1, 'cgi-bin/audio.cgi?msubmenu=g726&bitrate=32', 1282);
INSERT INTO tbl_audio VALUES (2, 'cgi-bin/audio.cgi?msubmenu=g726&bitrate=16', 1280);
INSERT INTO tbl_audio VALUES (3, 'videostream.asf?user={username}&pwd={password}', 65280);

-- Samsung: MJPEG and JPEG, every command, G.726 32k
INSERT INTO tbl_model (id, brand_id, name, mjpeg, jpeg, left, up, right, down, zoomin, zoomout,
	preset_1, preset_2, preset_3, preset_4, preset_5, preset_6, preset_7, preset_8,
	focus_auto, focus_plus, focus_minus, bright_plus, bright_minus, light_on, light_off,
	scan_horizontal, scan_vertical, audio_id, home,
	Custom1, Custom2, Custom3, Custom4, Custom5, Custom6, Custom7, Custom8, Custom9, Custom10,
	Custom1Name, Custom2Name, Custom3Name, Custom4Name, Custom5Name,
	Custom6Name, Custom7Name, Custom8Name, Custom9Name, Custom10Name,
	PrivacyOn, PrivacyOff, RebootCam, AlarmOn, model_type)
VALUES (1, 1, 'SNP-5200', 'cgi-bin/video.cgi?msubmenu=mjpg', 'cgi-bin/video.cgi?msubmenu=jpg',
	'cgi-bin/ptz.cgi?move=left', 'cgi-bin/ptz.cgi?move=up', 'cgi-bin/ptz.cgi?move=right', 'cgi-bin/ptz.cgi?move=down',
	'cgi-bin/ptz.cgi?zoom=tele', 'cgi-bin/ptz.cgi?zoom=wide',
	'cgi-bin/ptz.cgi?gotopreset=1', 'cgi-bin/ptz.cgi?gotopreset=2', 'cgi-bin/ptz.cgi?gotopreset=3', 'cgi-bin/ptz.cgi?gotopreset=4',
	'cgi-bin/ptz.cgi?gotopreset=5', 'cgi-bin/ptz.cgi?gotopreset=6', 'cgi-bin/ptz.cgi?gotopreset=7', 'cgi-bin/ptz.cgi?gotopreset=8',
	'cgi-bin/ptz.cgi?focus=auto', 'cgi-bin/ptz.cgi?focus=far', 'cgi-bin/ptz.cgi?focus=near',
	'cgi-bin/camera.cgi?brightness=up', 'cgi-bin/camera.cgi?brightness=down',
	'cgi-bin/camera.cgi?ir=on', 'cgi-bin/camera.cgi?ir=off',
	'cgi-bin/ptz.cgi?swing=pan', 'cgi-bin/ptz.cgi?swing=tilt', 1, 'cgi-bin/ptz.cgi?move=home',
	'cgi-bin/ptz.cgi?tour=1', 'cgi-bin/ptz.cgi?tour=2', 'cgi-bin/ptz.cgi?trace=1', 'cgi-bin/ptz.cgi?autorun=1',
	'cgi-bin/ptz.cgi?move=stop', 'cgi-bin/camera.cgi?daynight=day', 'cgi-bin/camera.cgi?daynight=night',
	'cgi-bin/camera.cgi?flip=on', 'cgi-bin/camera.cgi?flip=off', 'cgi-bin/io.cgi?relay=on',
	'Tour 1', 'Tour 2', 'Trace', 'Auto Run', 'Stop',
	'Day Mode', 'Night Mode', 'Flip On', 'Flip Off', 'Relay On',
	'cgi-bin/camera.cgi?privacy=on', 'cgi-bin/camera.cgi?privacy=off',
	'cgi-bin/system.cgi?reboot=1', 'cgi-bin/io.cgi?alarm=on', 0);

-- Samsung: MJPEG and JPEG, no commands, G.726 16k
INSERT INTO tbl_model (id, brand_id, name, mjpeg, jpeg, audio_id) VALUES (2, 1, 'SNB-6004',
	'stw-cgi/video.cgi?msubmenu=stream&action=view&Profile=1&CodecType=MJPEG',
	'stw-cgi/video.cgi?msubmenu=snapshot&action=view', 2);

-- Samsung: MJPEG only, ASF audio
INSERT INTO tbl_model (id, brand_id, name, mjpeg, audio_id) VALUES (3, 1, 'SNB-5004', 'mjpg/video.mjpg', 3);

-- Samsung: JPEG only, credentials in the path
INSERT INTO tbl_model (id, brand_id, name, jpeg) VALUES (4, 1, 'SNC-B2331', 'snapshot.jpg?user={username}&pwd={password}');

-- Samsung: DVR (OWSP login, H.264) and cloud camera (Dropcam service, UUID as address)
INSERT INTO tbl_model (id, brand_id, name, model_type) VALUES (5, 1, 'SRD-470D DVR', 10);
INSERT INTO tbl_model (id, brand_id, name, model_type) VALUES (6, 1, 'SmartCam Cloud', 11);

-- Foscam MJPEG (FoscamMjpegControl: brand Foscam with an MJPEG path), ASF audio
INSERT INTO tbl_model (id, brand_id, name, mjpeg, jpeg, left, up, right, down,
	preset_1, preset_2, preset_3, preset_4, preset_5, preset_6, preset_7, preset_8,
	light_on, light_off, scan_horizontal, scan_vertical, audio_id, home, RebootCam)
VALUES (7, 2, 'FI8918W', 'videostream.cgi?user={username}&pwd={password}', 'snapshot.cgi?user={username}&pwd={password}',
	'decoder_control.cgi?command=4&onestep=1&user={username}&pwd={password}',
	'decoder_control.cgi?command=0&onestep=1&user={username}&pwd={password}',
	'decoder_control.cgi?command=6&onestep=1&user={username}&pwd={password}',
	'decoder_control.cgi?command=2&onestep=1&user={username}&pwd={password}',
	'decoder_control.cgi?command=31&user={username}&pwd={password}',
	'decoder_control.cgi?command=33&user={username}&pwd={password}',
	'decoder_control.cgi?command=35&user={username}&pwd={password}',
	'decoder_control.cgi?command=37&user={username}&pwd={password}',
	'decoder_control.cgi?command=39&user={username}&pwd={password}',
	'decoder_control.cgi?command=41&user={username}&pwd={password}',
	'decoder_control.cgi?command=43&user={username}&pwd={password}',
	'decoder_control.cgi?command=45&user={username}&pwd={password}',
	'decoder_control.cgi?command=95&user={username}&pwd={password}',
	'decoder_control.cgi?command=94&user={username}&pwd={password}',
	'decoder_control.cgi?command=28&user={username}&pwd={password}',
	'decoder_control.cgi?command=26&user={username}&pwd={password}',
	3, 'decoder_control.cgi?command=25&user={username}&pwd={password}',
	'reboot.cgi?user={username}&pwd={password}');

-- Foscam HD (FoscamH264HDControl: brand Foscam, JPEG only, name holding FI9821); presets come from the camera
INSERT INTO tbl_model (id, brand_id, name, jpeg, left, up, right, down, zoomin, zoomout,
	light_on, light_off, home, RebootCam)
VALUES (8, 2, 'FI9821W', 'cgi-bin/CGIProxy.fcgi?cmd=snapPicture2&usr={username}&pwd={password}',
	'cgi-bin/CGIProxy.fcgi?cmd=ptzMoveLeft&usr={username}&pwd={password}',
	'cgi-bin/CGIProxy.fcgi?cmd=ptzMoveUp&usr={username}&pwd={password}',
	'cgi-bin/CGIProxy.fcgi?cmd=ptzMoveRight&usr={username}&pwd={password}',
	'cgi-bin/CGIProxy.fcgi?cmd=ptzMoveDown&usr={username}&pwd={password}',
	'cgi-bin/CGIProxy.fcgi?cmd=zoomIn&usr={username}&pwd={password}',
	'cgi-bin/CGIProxy.fcgi?cmd=zoomOut&usr={username}&pwd={password}',
	'cgi-bin/CGIProxy.fcgi?cmd=openInfraLed&usr={username}&pwd={password}',
	'cgi-bin/CGIProxy.fcgi?cmd=closeInfraLed&usr={username}&pwd={password}',
	'cgi-bin/CGIProxy.fcgi?cmd=ptzStopRun&usr={username}&pwd={password}',
	'cgi-bin/CGIProxy.fcgi?cmd=rebootSystem&usr={username}&pwd={password}');

-- Session keys (GetIdKeyUtil)
INSERT INTO tbl_model (id, brand_id, name, jpeg) VALUES (9, 3, 'GV-BX1300', 'PictureCatch.cgi?IDKey={GeovisionKey}&ChannelNum=1');
INSERT INTO tbl_model (id, brand_id, name, jpeg) VALUES (10, 4, 'EN-2M-D', 'image.cgi?SessionID={NuvicoKey}&channel=1');
INSERT INTO tbl_model (id, brand_id, name, jpeg) VALUES (11, 5, 'WJ-ND400', 'cgi-bin/jpeg?UID={PanasonicKey1}&CH=1');
