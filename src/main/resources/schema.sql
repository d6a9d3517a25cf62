CREATE TABLE user_info (
  id INT NOT NULL,
  name VARCHAR(50),
  age INT,
  PRIMARY KEY (id)
);

CREATE TABLE article (
  author_id INT NOT NULL,
  article_id INT NOT NULL,
  title VARCHAR(100),
  content CLOB,
  summary CLOB,
  PRIMARY KEY (author_id, article_id)
);
