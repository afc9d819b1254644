-- Schema of user.db, the local users and their progress, copied from the assets on first use.
-- aapt.sh builds the .db file from this script with sqlite3. getAllUsers reads Authentication by
-- position (name is the third column) and getUserDetailsWhichAreEnrolledInCourse reads
-- EnrolledCourses by position (userid is the first).
CREATE TABLE Authentication (
    _id INTEGER PRIMARY KEY,
    role INTEGER,
    name TEXT,
    username TEXT,
    password TEXT,
    phc_loc TEXT
);
CREATE TABLE EnrolledCourses (
    userid INTEGER,
    moduleid INTEGER,
    PRIMARY KEY (userid, moduleid)
);
CREATE TABLE Progress (
    userid INTEGER,
    lectureid INTEGER,
    read INTEGER,
    PRIMARY KEY (userid, lectureid)
);
CREATE TABLE Scores (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    userid INTEGER,
    lectureid INTEGER,
    score INTEGER
);
PRAGMA user_version = 4;
