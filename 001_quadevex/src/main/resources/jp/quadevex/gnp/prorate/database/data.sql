-- Sample reference data: the codes of the sample tickets and rules.

INSERT INTO AIRLINE VALUES
  ('131', 'JL', '20000101', '99991231'),
  ('205', 'NH', '20000101', '99991231'),
  ('016', 'UA', '20000101', '99991231'),
  ('125', 'BA', '20000101', '99991231');

INSERT INTO AIRPORT_CITY VALUES
  ('TYO', 'TYO'), ('NRT', 'TYO'), ('HND', 'TYO'),
  ('OSA', 'OSA'), ('KIX', 'OSA'),
  ('SEL', 'SEL'), ('ICN', 'SEL'),
  ('LAX', 'LAX'),
  ('NYC', 'NYC'), ('JFK', 'NYC'),
  ('CHI', 'CHI'), ('ORD', 'CHI'),
  ('LON', 'LON'), ('LHR', 'LON');

INSERT INTO CITY VALUES
  ('TYO', 'JPN', '20000101', '99991231'),
  ('OSA', 'JPN', '20000101', '99991231'),
  ('SEL', 'KOR', '20000101', '99991231'),
  ('LAX', 'USA', '20000101', '99991231'),
  ('NYC', 'USA', '20000101', '99991231'),
  ('CHI', 'USA', '20000101', '99991231'),
  ('LON', 'GBR', '20000101', '99991231');

INSERT INTO COUNTRY VALUES
  ('JPN', 'TC3'), ('KOR', 'TC3'), ('USA', 'TC1'), ('GBR', 'TC2');

INSERT INTO AGENT VALUES
  ('3520001', 'JPN', '20000101', '99991231');

INSERT INTO ROE VALUES
  ('NUC', '20060101', '20991231', 1.0),
  ('JPY', '20060101', '20991231', 110.0),
  ('USD', '20060101', '20991231', 1.0),
  ('GBP', '20060101', '20991231', 0.6),
  ('KRW', '20060101', '20991231', 1100.0);

INSERT INTO MEAN_RATE VALUES
  ('JPY', '200604', 115.0),
  ('USD', '200604', 1.0),
  ('GBP', '200604', 0.55),
  ('KRW', '200604', 1050.0);

INSERT INTO FIVE_DAY_RATE VALUES
  ('JPY', '200604', 116.0),
  ('USD', '200604', 1.0),
  ('GBP', '200604', 0.56),
  ('KRW', '200604', 1060.0);

INSERT INTO FIXED_FARE VALUES
  ('20000101', '99991231', 0);

INSERT INTO PRORATE_FACTOR VALUES
  ('TYO', 'LAX', '20000101', '99991231', 5451),
  ('LAX', 'NYC', '20000101', '99991231', 2475),
  ('NYC', 'TYO', '20000101', '99991231', 6739),
  ('TYO', 'SEL', '20000101', '99991231', 758),
  ('SEL', 'LAX', '20000101', '99991231', 5973),
  ('TYO', 'OSA', '20000101', '99991231', 280),
  ('OSA', 'SEL', '20000101', '99991231', 523),
  ('NYC', 'LON', '20000101', '99991231', 3456),
  ('LON', 'TYO', '20000101', '99991231', 5956),
  ('CHI', 'NYC', '20000101', '99991231', 738),
  ('LAX', 'CHI', '20000101', '99991231', 1745);

INSERT INTO CODESHARE_FLIGHT VALUES
  ('JL', '7001', '20060101', '20991231', 'BA');

INSERT INTO CODESHARE_SPA VALUES
  ('JL', '7001', '20060101', '20991231', 'JLBA');

INSERT INTO SIA_FLIGHT VALUES
  ('JL', '3001', '20060101', '20991231');

INSERT INTO BASE_FARE VALUES
  ('TYO', 'LAX', 'JL', 'F', '20060101', '20991231', 'JPY', 900000),
  ('TYO', 'LAX', 'JL', 'C', '20060101', '20991231', 'JPY', 520000),
  ('TYO', 'LAX', 'JL', 'Y', '20060101', '20991231', 'JPY', 260000),
  ('LAX', 'NYC', 'UA', 'F', '20060101', '20991231', 'USD', 1500),
  ('LAX', 'NYC', 'UA', 'C', '20060101', '20991231', 'USD', 1100),
  ('LAX', 'NYC', 'UA', 'Y', '20060101', '20991231', 'USD', 600),
  ('NYC', 'TYO', 'NH', 'F', '20060101', '20991231', 'USD', 9000),
  ('NYC', 'TYO', 'NH', 'C', '20060101', '20991231', 'USD', 5200),
  ('NYC', 'TYO', 'NH', 'Y', '20060101', '20991231', 'USD', 2400);

-- US: arriving in the USA from abroad, else leaving it; XY/XF: ProrateTaxImpl's own rules;
-- SW: leaving Japan from Tokyo or Osaka
INSERT INTO TAX_TABLE VALUES
  ('US', '20000101', '99991231', 'USA', 4, 3, 0),
  ('XY', '20000101', '99991231', 'USA', 98, 98, 0),
  ('XF', '20000101', '99991231', 'USA', 99, 99, 99),
  ('SW', '20000101', '99991231', 'JPN', 1, 0, 0);

INSERT INTO TAX_TABLE_CITY VALUES
  ('US', 'LAX'), ('US', 'NYC'), ('US', 'CHI'),
  ('SW', 'TYO'), ('SW', 'OSA');

INSERT INTO FARE_CODE VALUES
  ('normal', 1, 'FH'), ('normal', 2, 'FL'), ('normal', 3, 'CH'), ('normal', 4, 'CL'),
  ('normal', 5, 'JH'), ('normal', 6, 'JL'), ('normal', 7, 'YH'), ('normal', 8, 'YL'),
  ('normal', 9, 'F'), ('normal', 10, 'C'), ('normal', 11, 'J'), ('normal', 12, 'Y'),
  ('special', 1, 'AP'), ('special', 2, 'EE'), ('special', 3, 'PX'), ('special', 4, 'IT'),
  ('special', 5, 'GV'),
  ('discount', 1, 'AD'), ('discount', 2, 'CD'), ('discount', 3, 'DG'), ('discount', 4, 'SD'),
  ('idchin', 1, 'CH'), ('idchin', 2, 'IN'), ('idchin', 3, 'ID');

INSERT INTO CLASS_GROUP VALUES
  ('F', 'FAP'),
  ('C', 'CJDIZ'),
  ('Y', 'YBMHQKLVSTUWXNEGO');
