-- Schema of content.db, the course content that BaseSQLiteOpenHelper copies from the assets on
-- first use. aapt.sh builds the .db file from this script with sqlite3.
CREATE TABLE Module (
    _id INTEGER PRIMARY KEY,
    name TEXT,
    description TEXT,
    isenrolled INTEGER,
    mImageUrl TEXT
);
CREATE TABLE Lesson (
    _id INTEGER PRIMARY KEY,
    module_id INTEGER,
    name TEXT,
    datetime TEXT,
    isNew INTEGER,
    download_status INTEGER,
    index_id INTEGER
);
CREATE TABLE Lectures (
    _id INTEGER PRIMARY KEY,
    lesson_id INTEGER,
    lecture_type INTEGER,
    title TEXT,
    lectureUrl TEXT,
    download_status INTEGER,
    index_id INTEGER,
    weburl CHAR(100)
);
CREATE TABLE SupportedFiles (
    id TEXT PRIMARY KEY,
    lectureid INTEGER,
    path TEXT,
    url TEXT,
    filename TEXT,
    filesize INTEGER,
    duration TEXT,
    secret_key TEXT
);
CREATE TABLE QuestionDetails (
    _id INTEGER PRIMARY KEY,
    course_id INTEGER,
    correct_answer_ids TEXT,
    correct_answer_weights TEXT,
    question_text TEXT,
    question_type INTEGER
);
CREATE TABLE AnswerChoiceDetails (
    _id INTEGER PRIMARY KEY,
    question_id INTEGER,
    answer_choice_text TEXT,
    answer_choice_image TEXT,
    answer_choice_column INTEGER
);
PRAGMA user_version = 5;
